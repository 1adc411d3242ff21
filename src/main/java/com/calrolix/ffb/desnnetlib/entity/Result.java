/*
 * Wraps a server answer: a success flag plus a payload of type T.
 */
package com.calrolix.ffb.desnnetlib.entity;

/**
 * Gson shape of an answer: {"success":..,"data":..}.
 */
public class Result<T> {
    public boolean success;
    public T data;
}
