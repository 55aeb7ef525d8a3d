/*
 * Serializable record of one image: its id, its paths and whether it is selected in the grid.
 * Being Serializable lets lists of these travel in intents.
 */
package com.Norvidor.Teach.uploadpic;

import java.io.Serializable;

/**
 * 传递图片信息的类
 */
public class ImageItem implements Serializable
{
    public String imageId;
    
    public String thumbnailPath;
    
    public String imagePath;
    
    public boolean isSelected = false;
}
