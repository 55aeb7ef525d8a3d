/*
 * Holds one album: its name, its image count and its images.
 */
package com.Norvidor.Teach.uploadpic;

import java.util.List;

/**
 * 封装相册的类
 */
public class ImageBucket
{
    public int count = 0;
    
    public String bucketName;
    
    public List<ImageItem> imageList;
}
