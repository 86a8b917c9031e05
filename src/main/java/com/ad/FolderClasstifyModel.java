package com.ad;

/**
 * 文件夹分类：分类id（即文件夹id与广告的category）、名称、属于该分类的应用包名（逗号分隔）
 */
public class FolderClasstifyModel {
	private long id;
	private String name;
	private String packages;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackages() {
		return packages;
	}
}
