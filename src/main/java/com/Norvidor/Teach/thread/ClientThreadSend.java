/*
 * Sends one line of text to a fixed server on a worker thread, then broadcasts the action
 * "success". Errors before that point are caught, and in that case no broadcast is sent.
 */
package com.Norvidor.Teach.thread;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *用于向服务器端发送数据的类
 */
public class ClientThreadSend extends Thread{
    private String sendMessage; //发送给服务器端的消息 
    private Context c;
    
    public ClientThreadSend(String sendMessage, Context c)
    {
        this.sendMessage = sendMessage;
        this.c = c;
    }
    
    @Override
    public void run()
    {      
        try
        {            
            Socket client =new Socket();

            InetSocketAddress socketAddress = new InetSocketAddress("203.0.113.10", 3388); 
            // The connection must complete within 1000 ms, or an IOException skips the rest of the
            // try block.
            client.connect(socketAddress, 1000);
            PrintStream out = new PrintStream(client.getOutputStream());
            out.println(sendMessage);   
            
            out.close();
            client.close();
            // This is reached only if connecting, writing and closing raised no exception.
            c.sendBroadcast(new Intent("success"));
        }
        catch (UnknownHostException e)
        {
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }catch (Exception e) {
		}
        super.run();
    }   
}
