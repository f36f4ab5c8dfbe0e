/*
 * Holds a user account built from a login-result JSON object, with the verification flags in a
 * nested serializable class. The static parse is the only path shown that fills an instance. It
 * reads the top-level profile keys, then the nested data object into an AccountVerification, then
 * the transaction count and registration date. Every key is read with a throwing getter, so one
 * missing or mistyped key fails the whole parse.
 */
package app.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, and the nested AccountVerification is serializable too, so a whole account can be
 * serialized with its verification data.
 */
public class UserAccount implements Serializable {

    private String name;
    private String username;
    private String email;
    private String phone;
    private String gender;
    private String address;
    private String status;
    private String regDate;
    private String type;
    private String balanceStr;
    private int id;
    /**
     * balance holds the numeric value and balanceStr the server's display text; parse sets them
     * from separate keys and does not derive one from the other.
     */
    private int balance;
    private int totalTrx;
    private AccountVerification verification;

    /**
     * Uses getInt, getString and getBoolean throughout, so there are no defaults. A missing key,
     * or one that cannot be coerced, throws JSONException and no partial account is returned. The
     * data object is required and must hold all six verification keys.
     */
    public static UserAccount parse(JSONObject loginResult) throws JSONException {
        UserAccount account = new UserAccount();
        account.setId(loginResult.getInt("id"));
        account.setUsername(loginResult.getString("username"));
        account.setName(loginResult.getString("name"));
        account.setEmail(loginResult.getString("email"));
        account.setGender(loginResult.getString("gender"));
        account.setPhone(loginResult.getString("phone"));
        account.setAddress(loginResult.getString("address"));
        // balance is read with getInt, so a value that does not fit an int cannot be stored here.
        account.setBalance(loginResult.getInt("balance"));
        account.setBalanceStr(loginResult.getString("balance_str"));
        account.setStatus(loginResult.getString("status"));
        account.setType(loginResult.getString("type"));

        // Verification flags come from the nested data object, not the top level; its six keys map
        // one-to-one onto AccountVerification setters.
        JSONObject accountDataObj = loginResult.getJSONObject("data");
        AccountVerification verification = new AccountVerification();
        verification.setPhoneVerified(accountDataObj.getBoolean("phone_verified"));
        verification.setEmailVerified(accountDataObj.getBoolean("email_verified"));
        verification.setKtpVerified(accountDataObj.getBoolean("ktp_verified"));
        // otp is read as a string while the other five data keys are read as booleans.
        verification.setOtp(accountDataObj.getString("otp"));
        verification.setLoginNotify(accountDataObj.getBoolean("login_notify"));
        verification.setOrderVerifyPassword(accountDataObj.getBoolean("order_verify_password"));
        account.setVerification(verification);

        // total_trx and reg_date are read after the data object, so a missing data object fails
        // before these are reached.
        account.setTotalTrx(loginResult.getInt("total_trx"));
        account.setRegDate(loginResult.getString("reg_date"));

        return account;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public AccountVerification getVerification() {
        return verification;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalTrx() {
        return totalTrx;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public void setVerification(AccountVerification verification) {
        this.verification = verification;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalTrx(int totalTrx) {
        this.totalTrx = totalTrx;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Flags and the otp string parsed from the login result's data object; parse sets all six
     * fields.
     */
    public static class AccountVerification implements Serializable {
        private boolean phoneVerified;
        private boolean emailVerified;
        private boolean ktpVerified;
        private String otp;
        private boolean loginNotify;
        private boolean orderVerifyPassword;

        public String getOtp() {
            return otp;
        }

        public boolean isLoginNotify() {
            return loginNotify;
        }

        public boolean isOrderVerifyPassword() {
            return orderVerifyPassword;
        }

        public void setEmailVerified(boolean emailVerified) {
            this.emailVerified = emailVerified;
        }

        public void setKtpVerified(boolean ktpVerified) {
            this.ktpVerified = ktpVerified;
        }

        public void setLoginNotify(boolean loginNotify) {
            this.loginNotify = loginNotify;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public void setOrderVerifyPassword(boolean orderVerifyPassword) {
            this.orderVerifyPassword = orderVerifyPassword;
        }

        public void setPhoneVerified(boolean phoneVerified) {
            this.phoneVerified = phoneVerified;
        }
    }
}
