package com.Norvidor.Teach.socket;

/**
 * 聊天/通知 Socket 服务器地址，由 WelcomeActivity 从 GetIP1021 取得后填入
 */
public class Const {
	public static String SOCKET_SERVER;
	public static int SOCKET_PORT;
}
