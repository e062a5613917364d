package com.eltalin.db;

import com.eltalin.bean.FileInfo;

import java.util.List;

/**
 * File-level download records, looked up by the vid, zu, ji triple.
 */
public interface FileDAO {
	/**
	 * 插入文件
	 * 
	 * @param fileInfo
	 */
	public int insertFile(FileInfo fileInfo);

	/**
	 * 删除文件
	 * 
	 * @param fileInfo
	 */
	public void deleteFile(FileInfo fileInfo);

	/**
	 * 获取文件
	 * 
	 * @param over
	 * @return
	 */
	public List<FileInfo> getFile(int over);

	/**
	 * 更新文件
	 * 
	 * @param fileInfo
	 */
	public void updateFile(FileInfo fileInfo);
	
	public boolean isExists(FileInfo fileInfo);

	/**
	 * True when at least one row has over equal to 0.
	 */
	public boolean isNoFinished();

	/**
	 * Resets loading to 0 on every row, not on one file.
	 */
	public void updateStopLoad();

}
