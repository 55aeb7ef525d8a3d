/*
 * Connects to a fixed server and reads lines until the server closes the stream. It then
 * broadcasts the joined text with action "ClientThreadRecieve" under the extra "reMessage".
 * Connection and read errors are only printed, so in those cases no broadcast is sent at all.
 */
package com.Norvidor.Teach.thread;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *用于接收服务器端发送过来的数据类
 */
public class ClientThreadRecieve extends Thread{
    private Context context;
    private static final String TAG = "ClientThreadRecieve";
    String reMessage;
    /** 读取服务器返回消息 **/
    private BufferedReader bufferedReader = null; //读取服务器返回消息的封装
    
    public ClientThreadRecieve(Context context)
    {
        this.context = context;
    }
   
    @Override
    public void run(){
        try
        {
            // 指明服务器端IP及端口号
            Socket client = new Socket("203.0.113.10", 3388);
            // 获取服务器返回信息
            bufferedReader = new BufferedReader(new InputStreamReader(
                  client.getInputStream()));

            // Lines are appended with no separator, so the server's line breaks do not appear in
            // the broadcast text.
            StringBuffer sb = new StringBuffer();
            // 读取服务器返回信息
            while ((reMessage = bufferedReader.readLine()) != null)
            {
              sb.append(reMessage);
            }
      
            // This is sent from the worker thread; any receiver registered for this action gets
            // the full text.
            Intent intent = new Intent();
            intent.setAction("ClientThreadRecieve");
            intent.putExtra("reMessage", sb.toString());
            context.sendBroadcast(intent);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        super.run();
    }
}
