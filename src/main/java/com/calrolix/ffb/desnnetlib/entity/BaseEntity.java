package com.calrolix.ffb.desnnetlib.entity;

/**
 * Base class of the library's position records.
 */
public class BaseEntity {
}
