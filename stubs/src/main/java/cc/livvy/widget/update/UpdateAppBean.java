// Stand-in for the cc.livvy widget library's UpdateAppBean: what the update dialog shows about a
// newer build (its version name and update notes) and where its APK is downloaded from; the
// setters chain.
package cc.livvy.widget.update;

public class UpdateAppBean {

    private String newVersion;
    private String updateLog;
    private String apkFileUrl;

    public String getNewVersion() {
        return newVersion;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }
}
