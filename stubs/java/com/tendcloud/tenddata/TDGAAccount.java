// Stand-in for TalkingData's player account (see TalkingDataGA).
package com.tendcloud.tenddata;

public class TDGAAccount {

    public enum AccountType { ANONYMOUS }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.log("setAccount", accountId);
        // Returns a new object that keeps no account id; the real SDK reports the account to its
        // servers.
        return new TDGAAccount();
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.log("setAccountType", type);
    }
}
