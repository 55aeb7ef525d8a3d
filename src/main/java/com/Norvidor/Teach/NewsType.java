package com.Norvidor.Teach;

/**
 * A news or recipe type, filled by Gson from GetConfig_New / GetConfig_Book. The JSON keys are
 * exactly the field names: "type" (the name shown) and "ID" (upper case).
 */
public class NewsType {
	private String type;
	private String ID;

	public String getType() {
		return type;
	}

	public String getID() {
		return ID;
	}
}
