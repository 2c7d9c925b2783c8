/*
 * Runs a firmware update for one chip family as a chain of tasks on bandCore.executor, each task
 * queuing the next only when it succeeds. startDfu queues RunInit, which unzips the downloaded
 * package, checks the EEPROM image against the MD5 in manifest.json and parses it into fileData,
 * fileSize and fileCheckSum. RunCmdGetDfuVersion then asks the band for its protocol bytes.
 * RunCmdGetDfuInfo announces the image size and byte sum and learns the packet size, and
 * RunCmdSetupFirmware streams the image. Failures are reported through onDfuOccurError and stop
 * the chain, and release deletes the package files and drops the singleton.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.json.JSONObject;

public final class BSYiChipDfuManager extends BSDfuBaseManager {

    /**
     * Shared single instance; release sets it back to null so that the next getInstance call
     * builds a fresh manager.
     */
    private static BSYiChipDfuManager instance = null;
    private final boolean enabled = false;

    private File contentDir; //实际的dfu文件目录
    private File eepromFile; //eeprom文件

    private File manifestFile; //配置文件
    private byte[] dfuProtocol = null; //固件升级协议
    private byte[] fileData = null; //文件数据
    private int fileSize = 0; //文件大小
    private int fileCheckSum = 0; //文件校验和

    private BSYiChipDfuManager(Context context, File programDir) {
        super(context, programDir);
    }

    /**
     * Creates the instance under the class lock with a second null check. Once an instance exists,
     * the context and programDir passed to later calls are ignored until release clears it.
     */
    static BSYiChipDfuManager getInstance(Context context, File programDir) {
        if (instance == null) {
            synchronized (BSYiChipDfuManager.class) {
                if (instance == null) {
                    instance = new BSYiChipDfuManager(context, programDir);
                }
            }
        }
        return instance;
    }

    @Override
    protected void init() {
        // Only fetches the shared band core. startDfu and the protocol tasks test it for null and
        // report DFU_ERR_SDK_IS_DESTROIED when it is missing.
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * Returns false without queuing anything when no listener is given or the band core is gone;
     * only the second case reports an error. True only means RunInit was queued, and the outcome
     * arrives later through the listener that the tasks read on the executor thread.
     */
    @Override
    protected synchronized boolean startDfu(OnDfuManagerListener listener) {

        if (listener == null) {
            return false;
        }
        this.listener = listener;

        if( bandCore == null ){
            this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }else{
            this.listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_PREPARING);
            bandCore.executor.execute(new RunInit());
        }

        return true;
    }

    /**
     * Deletes the downloaded package and the "-Content" directory that RunInit unpacked beside it,
     * frees the image buffer and clears the singleton.
     */
    @Override
    protected void release() {

        //清理文件
        if( downloadFile != null && downloadFile.exists() ){
            FileUtil.deleteFileCleanly(downloadFile);
        }

        if( downloadFile != null && downloadFile.exists() ){
            FileUtil.deleteFileCleanly(downloadFile);
        }

        if( contentDir != null && contentDir.exists() ){
            FileUtil.deleteFileCleanly(contentDir);
        }

        fileData = null;
        instance = null;
    }

    /**
     * 解析YiChip文件格式
     * 输出的是数据本身,不包含长度
     */
    private byte[] parseYiChipFile(final File file){

        // Reads the image as text with one hex byte per non-empty line, keeping only the low 8
        // bits of each value, so "1A" gives 26 and "1FF" gives 255. It returns null for a missing
        // file, an empty file or any parse failure.
        int size = 0;
        int sum = 0;
        LineNumberReader reader = null;
        byte[] result = null;

        ArrayList<Byte> data = new ArrayList<Byte>();

        if( file != null && file.exists() && file.isFile() ){
            try {

                reader = new LineNumberReader(new FileReader(file));
                String res = null;
                int resInt = 0;
                while( (res = reader.readLine()) != null ){
                    if( !TextUtils.isEmpty(res) ) {
                        size++;
                        // A non-hex line makes parseInt throw, and the Throwable catch below turns
                        // that into a null result. For example, lines "10" and "F5" give size 2
                        // and sum 0x105.
                        resInt = Integer.parseInt(res,16) & 0xFF;
                        data.add((byte)resInt);
                        sum += resInt;
                        BSLogger.d(tag,"parseYiChipFile--->"+
                                "size = "+size+" res = "+res+" resInt = "+resInt+" sum = "+sum+String.format(" %X",sum));
                    }
                }

                reader.close();

                // Builds an array of exactly size bytes, draining the list with remove(0) so that
                // the file order is kept.
                if( data != null && !data.isEmpty() ) {
                    result = new byte[size];
                    for (int i = 0; i < size; i++) {
                        result[i] = data.remove(0);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                if( reader != null ){
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                //格式错误等其他异常直接忽略,返回null
                if( reader != null ){
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // These are set whenever the file exists, even after an exception, so they can hold
            // partial counts. RunInit therefore checks them together with the null result.
            fileSize = size;
            fileCheckSum = sum;
        }

        return result;

    }

    /**
     * First task: validates the package and loads the image. Each failure here reports
     * DFU_ERR_FILE_IS_WRONG and stops the chain.
     */
    private class RunInit implements Runnable {

        @Override
        public void run() {

            if( downloadFile == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            BSLogger.d(tag,"firmwarePkg="+downloadFile.getAbsolutePath()+" "+downloadFile.exists());

            if( downloadFile == null || !downloadFile.exists() || !downloadFile.isFile() ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            //读取zip包的内容
            contentDir = new File(downloadFile.getParentFile().getAbsolutePath()
                    +"/"+downloadFile.getName()+"-Content");

            // The package is unpacked into a sibling directory with "-Content" appended to its
            // name, e.g. fw.zip goes into fw.zip-Content, which release deletes later.
            BSLogger.d(tag,"mDfuPkg--->"+contentDir.getAbsolutePath()+" "+contentDir.exists()+" "+contentDir.isDirectory());
            try {
                if( !FileUtil.unpackZip(downloadFile,contentDir) ){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                // Both files are looked up by exact name inside the unpacked tree, and a package
                // lacking either one is rejected.
                manifestFile = FileUtil.searchFile(contentDir,"manifest.json",true);
                if( manifestFile == null ){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                eepromFile = FileUtil.searchFile(contentDir,"YC1021_EEPROM.dat",true);
                if( eepromFile == null ){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                String dfuConfig = FileUtil.readFileStringContent(manifestFile);
                if( TextUtils.isEmpty(dfuConfig) ){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                // The MD5 comes from manifest.application.init_packet_data.firmware_md5. A missing
                // intermediate object makes getJSONObject throw, and the catch below reports that
                // as a wrong file; a missing firmware_md5 becomes an empty string passed to
                // checkFileMD5.
                JSONObject jObj = new JSONObject(dfuConfig);
                jObj = jObj.getJSONObject("manifest");
                jObj = jObj.getJSONObject("application");
                jObj = jObj.getJSONObject("init_packet_data");
                String configMd5 = jObj.optString("firmware_md5","");
                BSLogger.d(tag,"config md5 = "+configMd5);
                if( !FileUtil.checkFileMD5(eepromFile,configMd5) ){
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            // Runs outside the try because parsing never throws and only yields null. A size or
            // byte sum of zero is also rejected, so an image made only of zero bytes fails here.
            fileData = parseYiChipFile(eepromFile);

            BSLogger.d(tag, "mFileBuffer--->" + ((fileData == null ? "null" : "size=" + fileData.length))+" mFileSize="+fileSize+" mFileCheckSum="+fileCheckSum);
            if( fileData == null || fileSize == 0 || fileCheckSum == 0 ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            // Queued rather than called, so each protocol step runs as its own executor task.
            bandCore.executor.execute(new RunCmdGetDfuVersion());

        }
    }

    /**
     * Second task: sends sub-command 1 with sequence bytes 0,0 and no payload, and keeps the reply
     * payload. A timeout maps to DFU_ERR_DFU_TRANSMIT_TIMEOUT, while other command errors and a
     * null reply map to DFU_ERR_DFU_ERROR.
     */
    private class RunCmdGetDfuVersion implements Runnable {

        @Override
        public void run() {

            // Cleared first so that a failed run keeps no reply from an earlier attempt.
            dfuProtocol = null;

            if( bandCore == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }

            CmdItem res = null;

            try{
                res = bandCore.sendCmdWithSsc((byte) -82,
                        new byte[] {0x00,0x00}, (byte) 0x00, (byte) 1, null, 3000);
            }catch (CmdException e){
                e.printStackTrace();
                switch (e.getType()){
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        return;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        return;
                }
            }

            if( res == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }

            // checkResponse needs the reply's work type to equal the same -82 passed to
            // sendCmdWithSsc, both command bytes to be zero and the payload size to match the
            // length field.
            if( !res.checkResponse((byte) -82) ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }

            // getInfoBytes is null when the reply had no payload, and that is reported as a
            // protocol error; the bytes are otherwise only logged and stored.
            dfuProtocol = res.getInfoBytes();
            BSLogger.d(tag,BSLogger.formatByteArray(dfuProtocol,"DFU_PROTOCOL"));
            if( dfuProtocol == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }

            bandCore.executor.execute(new RunCmdGetDfuInfo());
        }
    }

    /**
     * Third task: sends sub-command 2 carrying the image size and byte sum, then reads the packet
     * size from the reply. A rejected reply is reported as DFU_ERR_NO_MORE_SPACE.
     */
    private class RunCmdGetDfuInfo implements Runnable {

        @Override
        public void run() {

            int size = fileSize;
            int checkSum = fileCheckSum;
            BSLogger.d(tag,"size = "+size+" checkSum = "+checkSum);

            ArrayList<Byte> data = new ArrayList<Byte>();

            // Size and checksum go out as two 4-byte little-endian values, so size 0x012345 is
            // sent as 45 23 01 00.
            data.add((byte)(size&0xFF));
            data.add((byte)(size>>8&0xFF));
            data.add((byte)(size>>16&0xFF));
            data.add((byte)(size>>24&0xFF));
            data.add((byte)(checkSum&0xFF));
            data.add((byte)(checkSum>>8&0xFF));
            data.add((byte)(checkSum>>16&0xFF));
            data.add((byte)(checkSum>>24&0xFF));

            BSLogger.d(tag, BSLogger.formatByteList(data, "data"));

            if( bandCore == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }

            CmdItem res = null;

            try{
                res = bandCore.sendCmdWithSsc((byte) -82,
                        new byte[] {0x00,0x00}, (byte) 0x00, (byte) 2, data, 3000);
            }catch (CmdException e){
                e.printStackTrace();
                switch (e.getType()){
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        return;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        return;
                }
            }

            if( res == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }

            if( !res.checkResponse((byte) -82) ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_NO_MORE_SPACE);
                return;
            }

            // The packet size is the first two payload bytes read as little-endian, so payload 40
            // 01 gives 0x0140 = 320. The result lies in 0..65535, so the check below only rejects
            // zero.
            int singlePkgSize = ((res.getInfoList().get(1) << 8) & 0xFF00) | (res.getInfoList().get(0) & 0xFF);

            BSLogger.d(tag,"singlePkgSize = "+singlePkgSize);
            if( singlePkgSize <= 0 ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            //开始升级
            bandCore.executor.execute(new RunCmdSetupFirmware(singlePkgSize));
        }
    }

    /**
     * Fourth task: streams fileData in packets of packageSize bytes using sub-command 3, each
     * packet with its own sequence number. It reports progress after each acknowledged packet, and
     * because a new instance is made per run its counters start at zero.
     */
    private class RunCmdSetupFirmware implements Runnable {

        /**
         * packetIndex is the sequence number of the next packet. sentBytes and runningChecksum add
         * up over the whole image, not per packet.
         */
        private int packetIndex = 0;
        private int sentBytes = 0;
        private int runningChecksum = 0;
        private boolean allSent = false;
        private int packageSize = 0;

        public RunCmdSetupFirmware(final int packageSize) {
            this.packageSize = packageSize;
        }

        @Override
        public void run() {

            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);

            ArrayList<Byte> data = new ArrayList<Byte>();

            int idx = 0;
            int b = 0;
            // Bytes collect in data until it holds packageSize and are then sent. For example,
            // fileSize 1100 with packageSize 250 sends four full packets with sequence 0 to 3 here
            // and leaves 100 bytes for the tail send below.
            while( idx < fileSize ) {

                b = fileData[idx] & 0xFF;
                sentBytes++;
                runningChecksum += b;
                data.add((byte) b);

                //包长度到,开始发送
                if(data.size() == packageSize){
                    try {
                        // A false return means sendPackage has already told the listener, so the
                        // task just stops.
                        if (sendPackage(data,packetIndex++, sentBytes, runningChecksum)) {
                            data.clear();
                        } else {
                            return;
                        }
                    } catch (CmdException e) {
                        e.printStackTrace();
                        switch (e.getType()){
                            case EXCEPTION_TYPE_TIMEOUT:
                                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                                return;
                            default:
                                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                                return;
                        }
                    }
                }
                idx++;

            }

            // Sends the final short packet, sequence 4 in the example above. This is skipped when
            // fileSize is an exact multiple of packageSize.
            if( !data.isEmpty() ){
                try {
                    if (sendPackage(data,packetIndex++, sentBytes, runningChecksum)) {
                        data.clear();
                    } else {
                        return;
                    }
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getType()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            return;
                        default:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                            return;
                    }
                }
            }

            // Setup finished is reported only when the buffer was fully handed off.
            allSent = data.isEmpty();
            if (allSent) {
                listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
            } else {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
            }
        }

        /**
         * Sends one packet with its sequence number and a timeout argument of 5000, against 3000
         * for the control steps. checkSum is only logged, and the packet carries just its data
         * bytes.
         */
        private boolean sendPackage(final ArrayList<Byte> data,final int ssc,
                                    final int progress,int checkSum) throws CmdException {

            if( bandCore == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }

            CmdItem res =
                    bandCore.sendCmdWithSsc((byte) -82, BSBandCore.sscBytes(ssc),
                            (byte) 0x00, (byte) 3, data, 5000);

            BSLogger.d(tag,"ssc = "+ssc+" tmpSum = "+checkSum+String.format(" %X",checkSum));
            if( res == null ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }

            if( !res.checkResponse((byte) -82) ){
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }else {
                // Progress is sent bytes over fileSize, rounded up and capped at 100: after the
                // first 250 of 1100 bytes, 22.7 becomes 23, and the last packet gives exactly 100.
                int percent = ((int) Math.ceil((1.0f * progress / fileSize) * 100));
                percent = (int) Math.min(percent, 100.0);
                listener.onDfuProgress(percent);
                return true;
            }
        }
    }

}
