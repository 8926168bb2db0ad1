package com.bravovio.account.model;

/**
 * The sign-in service's answer to an authorization request. status is "success" with the
 * account, or an error; errorCode -1001 means the account's token is no longer valid.
 */
public class ApiUsersAuthorizationResult {
    public String status;
    public int errorCode;
    public String errorMessage;
    public AccountInfo accountInfo;

    public static class AccountInfo {
        public int userId;
        public String token;
        public String nickname;
        public String avatar;
    }
}
