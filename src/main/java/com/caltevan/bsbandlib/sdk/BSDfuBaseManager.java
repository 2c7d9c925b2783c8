/*
 * Abstract base for firmware update managers. It holds the Context, the target firmware file, a
 * band core and a listener, and leaves init, startDfu and release to subclasses. Progress, status
 * changes and errors reach callers through OnDfuManagerListener and its two enums.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import java.io.File;

/**
 * Dfu管理基类
 */
public abstract class BSDfuBaseManager {
    /**
     * Log标签
     */
    protected final String tag = BSDfuBaseManager.this.getClass().getSimpleName();

    /**
     * Context
     */
    protected Context context;

    /**
     * Dfu目标本地文件
     */
    protected File downloadFile;

    /**
     * 设备连接器
     */
    protected BSBandCore bandCore;

    /**
     * Dfu状态、错误的监听者
     */
    protected OnDfuManagerListener listener;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    protected BSDfuBaseManager(Context context) {
        // Delegates with a null file, leaving downloadFile null.
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param f       本地dfu文件
     */
    protected BSDfuBaseManager(Context context, File f) {
        this.context = context;
        this.downloadFile = f;
        // init runs inside this constructor, before any subclass constructor body or subclass
        // field initializer. An init override therefore sees subclass fields at their default
        // values. bandCore and listener are not assigned here.
        this.init();

    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 开始Dfu
     *
     * @param listener 监听者
     */
    protected abstract boolean startDfu(OnDfuManagerListener listener);


    /**
     * 释放资源
     */
    protected abstract void release();
    
    /**
     * Callbacks for one update run: onDfuProgress reports progress, onDfuStatusChanged steps
     * through EnumDfuStatus, and onDfuOccurError carries an EnumDfuErr.
     */
    public interface OnDfuManagerListener {

        /**
         * Dfu进度变化
         *
         * @param progress 进度
         */
        void onDfuProgress(int progress);

        /**
         * Dfu状态变化
         *
         * @param status 状态
         */
        void onDfuStatusChanged(EnumDfuStatus status);


        /**
         * 发生错误
         *
         * @param err 异常
         */
        void onDfuOccurError(EnumDfuErr err);

        /**
         * Dfu中不同状态的枚举
         */
        enum EnumDfuStatus{
            /**
             * 准备阶段
             */
            DFU_STATUS_PREPARING,
            /**
             * 开始安装阶段
             */
            DFU_STATUS_START_SETUP,
            /**
             * 安装完成阶段
             */
            DFU_STATUS_SETUP_FINISH
        }

        /**
         * Dfu中不同异常的枚举
         */
        enum EnumDfuErr{
            /**
             * SDK已销毁
             */
            DFU_ERR_SDK_IS_DESTROIED("SDK is destroied !"),

            /**
             * 找不到设备
             */
            DFU_ERR_CAN_NOT_FIND_DEVICE("Can't find device !"),

            /**
             * 固件文件有误
             */
            DFU_ERR_FILE_IS_WRONG("Firmware file is wrong !"),

            /**
             * 安装过程中发生错误
             */
            DFU_ERR_DFU_ERROR("Occur ERROR during installing !"),

            /**
             * DFU 时发生协议错误
             */
            DFU_ERR_DFU_PROTOCOL_ERROR("get DFU protocol error !"),

            /**
             * 传输超时
             */
            DFU_ERR_DFU_TRANSMIT_TIMEOUT("transmit timeout!"),

            /**
             * 设备空间不足
             */
            DFU_ERR_NO_MORE_SPACE("device has no more space !");

            private String errMsg;

            EnumDfuErr(String msg){
                errMsg = msg;
            }

            /**
             * 获取枚举类型对应的错误解析
             * @return String
             */
            public String getErrMsg() {
                return errMsg;
            }

            /**
             * 设置枚举类型对应的错误解析
             * @param errMsg String
             */
            public void setErrMsg(String errMsg) {
                // Enum constants are shared across the process, so changing a message here changes
                // what getErrMsg returns for every later user of that constant.
                this.errMsg = errMsg;
            }
        }
    }
}
