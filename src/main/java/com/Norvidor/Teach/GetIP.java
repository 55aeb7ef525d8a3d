package com.Norvidor.Teach;

/**
 * Socket address from the GetIP1021 answer. WelcomeActivity fills it by hand from the JSON key
 * "IP" (org.json, not Gson); the value is "host:port".
 */
public class GetIP {
	private String IP;

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}
}
