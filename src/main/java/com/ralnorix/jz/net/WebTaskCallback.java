package com.ralnorix.jz.net;

public interface WebTaskCallback {

    
    /**
     * WebTask任务完成后的回调方法，在onPostExecute方法中回调<br>
     * @param taskId 任务id<br>
     * @param returnValue 任务执行的返回值<br>
     * @param errorCode 任务执行的错误码<br>
     */
    public void onWebTaskFinish(int taskId, String returnValue, int errorCode);
    
}
