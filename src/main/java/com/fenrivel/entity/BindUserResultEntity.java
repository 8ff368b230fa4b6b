/*
 * Public-field result of binding a user: an error code and user details.
 */
package com.fenrivel.entity;

public class BindUserResultEntity {
    public int      errorCode;
    public int      userId;
    public String   username;
    public int      userType;
    public String   bindUserTrueName;
}
