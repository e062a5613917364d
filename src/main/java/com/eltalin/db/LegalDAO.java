/*
 * Declares app_info operations: inserting, updating and reading the stored AppInfo record, and
 * checking whether any record exists.
 */
package com.eltalin.db;

import com.eltalin.bean.AppInfo;

import java.util.List;

public interface LegalDAO {

    /**
     * 插入应用信息
     *
     * @param appInfo
     */
    public void insertAPP(AppInfo appInfo);


    /**
     * 更新应用信息
     *
     * @param appInfo
     */
    public void updateAPP(AppInfo appInfo);

    public boolean isExists();

    public AppInfo getAppInfo();

    public List<AppInfo> getAppInfo2();
}
