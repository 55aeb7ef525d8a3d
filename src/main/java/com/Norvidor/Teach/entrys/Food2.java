package com.Norvidor.Teach.entrys;

/**
 * One day of the recipe, filled by Gson from GetSmsRecipe. howdate must contain a space
 * ("yyyy-MM-dd HH:mm:ss"); FoodActivity2 shows the part before it and the week text.
 */
public class Food2 {
	private String id;
	private String howdate;
	private String week;
	private String content;

	public String getId() {
		return id;
	}

	public String getHowdate() {
		return howdate;
	}

	public String getWeek() {
		return week;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
