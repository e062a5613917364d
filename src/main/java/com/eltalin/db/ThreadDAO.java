package com.eltalin.db;

import com.eltalin.bean.ThreadInfo;

import java.util.List;

/**
 * Per-thread byte ranges of one file, keyed by the vid, zu, ji triple.
 */
public interface ThreadDAO {
    /**
     * 插入一条线程信息
     * @param threadInfo
     */
    public void insertThread(ThreadInfo threadInfo);

    /**
     * 删除一条线程信息
     * @param vid
     * @param zu
     * @param ji
     */
    public void deleteThread(int vid, int zu, int ji);

    /**
     * 更新线程信息
     * @param vid
     * @param zu
     * @param ji
     * @param finished
     */
    public void updateThread(int vid, int zu, int ji, long finished);

    /**
     * 查询文件的线程信息
     * @param vid
     * @param zu
     * @param ji
     * @return
     */
    public List<ThreadInfo> getThread(int vid, int zu, int ji);

    /**
     * 判断是否存在
     * @param vid
     * @param zu
     * @param ji
     * @return
     */
    public boolean isExists(int vid, int zu, int ji);
}
