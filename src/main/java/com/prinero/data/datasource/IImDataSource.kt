/*
 * Declares contact and friend operations: syncing location, searching, adding, confirming,
 * remarking and deleting friends, and listing contacts, notices and friend requests. Results come
 * back through typed AppCallbacks, and the four friend-changing calls share SyncLangLonApi as
 * their result type.
 */
package com.prinero.data.datasource

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.ContactApi
import com.prinero.data.data.im.FriendAddApi
import com.prinero.data.data.im.ImSearchApi
import com.prinero.data.data.im.NoticeApi
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.data.im.UserDetailApi

interface IImDataSource {
    /**
     * Takes longitude and latitude as strings and has no callback, so callers receive no result.
     */
    fun syncLongLat(lng: String, lat: String)
    fun addFriends(addUserId: String,callback: AppCallback<SyncLangLonApi>)
    fun getContact(callback: AppCallback<ContactApi>)
    fun getUserDetail(friendId: String, callback: AppCallback<UserDetailApi>)
    fun setRemark(friendId: String, remark: String, callback: AppCallback<SyncLangLonApi>)
    fun confirmAddFriend(addUserid: String, confirm: Int, callback: AppCallback<SyncLangLonApi>)
    fun searchNearOrPhone(phone: String, callback: AppCallback<ImSearchApi>)
    fun getNotice(callback: AppCallback<NoticeApi>)
    fun getFriendAddList(callback: AppCallback<FriendAddApi>)
    fun deleteFriend(friendId: String, callback: AppCallback<SyncLangLonApi>)

}
