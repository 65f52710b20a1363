/*
 * Describes one entry in a file list: its name, parent, whether it is a directory, its check
 * states, and its index and id. A directory entry can carry its child entries and the
 * BaseQuickAdapter that shows them. Sorting goes through compareTo, which orders entries by id.
 */
package com.sz.ndspaef.bean;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class CustomFileInfo implements Comparable {
    private String fileName, parent;
    private boolean ifDir, ifCheck, ifParentCheck;
    /**
     * Child entries of a directory; null until set.
     */
    private List<CustomFileInfo> customFileInfoList;
    private BaseQuickAdapter adapter;

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    public List<CustomFileInfo> getCustomFileInfoList() {
        return customFileInfoList;
    }

    public void setCustomFileInfoList(List<CustomFileInfo> customFileInfoList) {
        this.customFileInfoList = customFileInfoList;
    }

    public boolean isIfParentCheck() {
        return ifParentCheck;
    }

    public void setIfParentCheck(boolean ifParentCheck) {
        this.ifParentCheck = ifParentCheck;
    }


    public boolean isIfCheck() {
        return ifCheck;
    }

    public void setIfCheck(boolean ifCheck) {
        this.ifCheck = ifCheck;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public boolean isIfDir() {
        return ifDir;
    }

    public void setIfDir(boolean ifDir) {
        this.ifDir = ifDir;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns this id minus the other id, which sorts in ascending order of id: ids 3 and 7 give
     * -4, so 3 comes first. Any object that is not a CustomFileInfo compares as equal (0).
     */
    @Override
    public int compareTo(Object object) {//进行类型判断
        if (object instanceof CustomFileInfo) {
            CustomFileInfo p = (CustomFileInfo) object;
            return this.getId() - p.getId();
        }
        return 0;
    }
}
