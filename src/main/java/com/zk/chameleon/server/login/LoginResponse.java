package com.zk.chameleon.server.login;

/**
 * The publisher's login answer: the authorize code that is exchanged for the user at the token
 * server.
 */
public class LoginResponse {
    private String code;
}
