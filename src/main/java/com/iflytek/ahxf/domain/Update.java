/*
 * Holds one app update record as six plain string fields (version code, version name, update
 * content, update time, download address and a backup value), each read and written through its
 * own getter and setter with no checks or conversion.
 */
package com.iflytek.ahxf.domain;

public class Update {
    /**
     * Kept as a String like every other field, so nothing here compares version codes numerically.
     */
    private String versioncode;
    private String versionname;//更新名称
    private String updatecontent;//更新内容
    private String updatetime;//更新时间
    private String downloadurl;//下载地址
    /**
     * Stored and returned unchanged; no meaning is given to it in this class.
     */
    private String backup;
    
    public void setVersioncode(String versioncode){
        this.versioncode = versioncode;
    }
   
    public String getVersioncode(){
        return this.versioncode;
    }
    
    
    public void setVersionname(String versionname){
        this.versionname = versionname;
    }
    
    public String getVersionname(){
        return this.versionname;
    }
    
    
    public void setUpdatecontent(String updatecontent){
        this.updatecontent = updatecontent;
    }
    
    public String getUpdatecontent(){
        return this.updatecontent;
    }
    
    
    public void setUpdatetime(String updatetime){
        this.updatetime = updatetime;
    }
    
    public String getUpdatetime(){
        return this.updatetime;
    }
    
    
    
    public void setDownloadurl(String downloadurl){
        this.downloadurl = downloadurl;
    }
    
    public String getDownloadurl(){
        return this.downloadurl;
    }
    
    
    
    public void setBackup(String backup){
        this.backup = backup;
    }
   
    public String getBackup(){
        return this.backup;
    }
    

}
