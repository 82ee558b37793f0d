package com.vd.vshining.main;

import java.util.List;

public class RequestResult<T> {
    /**
     * error code for status of the task
     */
    public int code;

    /**
     * returned data
     */
    public List<T> items;
}
