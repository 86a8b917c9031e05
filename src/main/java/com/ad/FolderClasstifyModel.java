package com.ad;

/**
 * 文件夹分类（JSON 对象）
 */
public class FolderClasstifyModel {
}
