package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.db.Table;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.lang.Encryption;

import java.sql.Connection;
import java.text.SimpleDateFormat;

/**
 * <p>
 *
 * Password security checks and password history management</p>
 */
public class CSPasswordManager {

    /**
     * 	Check type NONE
     */
    public static final int CHK_NONE = 0;
    /**
     * 	Check type ITALY
     */
    public static final int CHK_ITALY = 1;
    /**
     * 	Check type UK
     */
    public static final int CHK_UK = 2;
    /**
     * 	Check type EU
     */
    public static final int CHK_EU = 1;
    /**
     *	Enc type OLD
     */
    public static final int ENC_OLD = 0;
    /**
     *	Enc type EU
     */
    public static final int ENC_EU = 1;
    public static final String SPEC_LIST = "@$*_^<>-!()";

    /**	Method used to check the security of Password.
     * 	Checks that it contain enough characters, numbers and letters;
     *  then, depending on the check type, further rules and
     *  finally if is not the same password used previously.
     *
     *  @param  password		password to check
     *  @param  user_id			user identifier used to check against the list of the last used password
     *  @param  fl_check_user	check type
     *  @param  appSession 		session used to get the database reference.
     *
     *  @return         	 	it returns <i>true</i> if <code>password</code> is correctly
     *							formed, <i>false</i> otherwise.
     */
    public static boolean checkSecurity(String password, int user_id, int fl_check_user, CSSession appSession) {

        return (checkSecurity(appSession, password, user_id, fl_check_user) == 0);
    }

    /**	Method used to check the security of Password.
     * 	Checks that it contain enough characters, numbers and letters;
     *  then, depending on the check type, further rules and
     *  finally if is not the same password used previously.
     *
     *  @param  password		password to check
     *  @param  user_id			user identifier used to check against the list of the last used password
     *  @param  fl_check_user	check type
     *  @param  appSession 		session used to get the database reference.
     *
     *  @return         	 	<i>0</i> if <code>password</code> is correct
     *  							<i>1</i> if it has been already used
     *                              <i>2</i> if it doesn't contain enough character
     *                              <i>3</i> if it doesn't contain enough numbers and letters
     *                              <i>4</i> if it contains more than one repeated adjacent character
     *                              <i>5</i> if it lacks upper/lower case letters or a special char
     *
     */
    public static int checkSecurity(CSSession appSession, String password, int user_id, int fl_check_user) {

        String public_key = "Example Software Ltd";
        int min_char = 8;
        int num_pwd = 1;

        if (fl_check_user == CHK_UK) {
            min_char = 6;
            num_pwd = -1;
        }

        int enc_mode = ENC_OLD;
        return checkSecurity(appSession, password, user_id, fl_check_user, enc_mode, public_key, min_char, num_pwd, "");
    }

    /**	Method used to check the security of Password to EU.
     * 	Checks that it contain at least 8 character among numbers, upper and lower case letters and special characters;
     *  finally checks that it is not one of the last passwords used.
     *
     *  @param  password		password to check
     *  @param  user_id			user identifier used to check against the list of the last used password
     *  @param  public_key		public key used for the encryption algorithm
     *  @param  appSession 		session used to get the database reference.
     *
     *  @return         	 	<i>0</i> if <code>password</code> is correct
     *  						<i>1</i> if it has been already used
     *                          <i>2</i> if it doesn't contain enough character
     *                          <i>3</i> if it doesn't contain enough numbers and letters
     *                          <i>5</i> if it lacks upper/lower case letters or a special char taken from SPEC_LIST
     */
    public static int checkSecurityEU(CSSession appSession, String password, int user_id, String public_key) {

        int min_char = 8;
        int num_pwd = 5;
        int enc_mode = ENC_EU;
        int fl_check_user = CHK_EU;
        return checkSecurity(appSession, password, user_id, fl_check_user, enc_mode, public_key, min_char, num_pwd, "");
    }

    /**	Method used to check the security of Password.
    	 * 	Checks that it contain enough characters, numbers and letters;
    	 *  then, depending on the check type, further rules and
    	 *  finally if is not the same password used previously.
    	 *
    	 *  @param  appSession 		session used to get the database reference.
    	 *  @param  password		password to check
    	 *  @param  user_id			user identifier used to check against the list of the last used password
    	 *  @param  fl_check_user	check type
    	 *  @param	enc_mode		flag that indicates if the algorithm of encryption is the old or the new
    	 *  @param  public_key		public key used for the encryption algorithm
    	 *  @param  min_char		minimum password length
    	 *  @param  num_pwd			number of previous passwords to check against
    	 *  @param  special_list	allowed special characters (SPEC_LIST if empty)
    	 *
    	 *  @return         	 	<i>0</i> if <code>password</code> is correct
         *  						<i>1</i> if it has been already used
         *                          <i>2</i> if it doesn't contain enough character
         *                          <i>3</i> if it doesn't contain enough numbers and letters
         *                          <i>4</i> if it contains more than one repeated adjacent character
         *                          <i>5</i> if it lacks upper/lower case letters or a special char
    	 */
    public static int checkSecurity(CSSession appSession, String password, int user_id, int fl_check_user, int enc_mode, String public_key, int min_char, int num_pwd, String special_list) {

        int bReturn = 0;
        int nRipetizioni = 1;
        if (public_key.length() == 0 ) {
            public_key = "Example Software Ltd";
        }
        char[] c_public_key = public_key.toCharArray();

        switch (fl_check_user) {
            case CHK_NONE:
                break;

            case CHK_EU: {
                bReturn = 1;
                l1:
                {
                  if (enc_mode != ENC_OLD || num_pwd == 0) {
                    if (num_pwd != 0) {
                      if (checkPwdOnTjuser(appSession, user_id, password, public_key)) {
                        return 1;
                      }
                      else{
                        try {
                          int conta = 0;
                          ResultSetWrapper rsw = ResultSetWrapper.getInstance(appSession.getConnection(), "select * from t_user_pwd where user_id = " + user_id + " ORDER BY id_event DESC");
                          while (rsw.next()) {
                            String user_pwd = Encryption.decrypt(c_public_key, CSString.trim(rsw.getString("user_passwd")));
                            if (++ conta > num_pwd) {
                              break l1;
                            }
                            if (user_pwd.equals(password)) {
                              return 1;
                            }
                          }
                        } catch (Exception e) {
                          e.printStackTrace();;
                          return 1;
                        }
                      }
                    }
                  }else{
                    if (num_pwd != 1) {
                      int conta = 0;
                      ResultSetWrapper rsw = ResultSetWrapper.getInstance(appSession.getConnection(), "select * from t_user_pwd where user_id = " + user_id + " ORDER BY id_event DESC");
                      while (rsw.next()) {
                        String user_pwd = CSString.trim(rsw.getString("user_passwd"));
                        if (++ conta > num_pwd) {
                          break l1;
                        }
                        if (user_pwd.equals(Encryption.Encrypt(password))) {
                          return 1;
                        }
                      }
                    } else {
                      SingleRecord rsj = DBUtils.getSingleRecord(appSession.getConnection(), "select * from cs_juser where user_id = " + user_id +
                              " and user_passwd = " + CSUtility.sqls(Encryption.Encrypt(password)));

                      if (rsj != null) {
                        return 1;
                      }
                    }
                  }
                }
                if (password.length() < min_char) {
                  bReturn = 2;
                } else if (!checkDigitLetter(password, 1, 1)) {
                  bReturn = 3;
                } else if (!checkUpperLower(password, 1, 1)) {
                  bReturn = 5;
                } else if (!checkSpecialChar(password, 1, special_list)) {
                  bReturn = 5;
                } else {
                  bReturn = 0;
                }
                break;
            }

            case CHK_UK: {
                bReturn = -1;

                if (enc_mode != ENC_OLD) {
                    try {
                        ResultSetWrapper rs = ResultSetWrapper.getInstance(appSession.getConnection(), "select * from t_user_pwd where user_id = " + user_id);
                        while (rs.next()) {
                            if (Encryption.decrypt(c_public_key, CSString.trim(rs.getString("user_passwd"))).equals(password)) {
                                return 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();;
                        return 1;
                    }
                } else {
                    SingleRecord rs = DBUtils.getSingleRecord(appSession.getConnection(), "select * from t_user_pwd where user_id = " + user_id
                            + " and user_passwd = " + CSUtility.sqls(Encryption.Encrypt(password)));

                    if (rs != null) {
                        return 1;
                    }
                }

                if (password.length() < 6) {
                    bReturn = 2;
                } else if (!checkDigitLetter(password, 1, 1)) {
                    bReturn = 3;
                } else if (!checkRipetizioni(password, nRipetizioni)) {
                    bReturn = 4;
                } else {
                    bReturn = 0;
                }
                break;
            }

            default:
                bReturn = 0;
        }

        return bReturn;
    }

    /**
     * 	This function sets the password in the repository, keeping the last 5 passwords
     *
     * @param workSession
     * @param user_id
     * @param user_passwd
     */
    public static void setPasswordEU(CSSession workSession, int user_id, String user_passwd) {
        int num_pwd = 5;
        setPassword(workSession, user_id, user_passwd, num_pwd);
    }

    /**
     * 	This function sets the password in the repository
     *
     * @param workSession
     * @param user_id
     * @param user_passwd
     * @param num_pwd
     */
    public static void setPassword(CSSession workSession, int user_id, String user_passwd, int num_pwd) {

        Connection con = workSession.getConnection();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String id_event = sdf.format(CSDate.getDate().getTime()) + CSString.right("000000000" + user_id, 9);

        boolean go = false;
        try {
            DBUtils.execute(con, "INSERT INTO t_user_pwd(id_event, user_id, user_passwd) VALUES (" + CSUtility.sqls(id_event) + ", " + user_id + ", " + CSUtility.sqls(user_passwd) + ")", true);
            go = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // keep only the last num_pwd passwords of the user
        if (go && num_pwd > 0) {
            ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, "SELECT id_event, user_passwd FROM t_user_pwd WHERE user_id = " + user_id + " ORDER BY id_event", true);
            Table t = rsw.getTable(true);
            int len = t.size() - num_pwd;
            for (int i = 0; i < len; i++) {
                String old_id = CSString.trim(t.getString(i, "id_event"));
                try {
                    DBUtils.execute(con, "DELETE FROM t_user_pwd WHERE user_id = " + user_id + " AND id_event = " + CSUtility.sqls(old_id), true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 	This function checks if the password is present in cs_juser and returns the result
     *
     * @param workSession
     * @param user_id
     * @param pwd
     * @param public_key
     * @return
     */
    public static boolean checkPwdOnTjuser(CSSession workSession, int user_id, String pwd, String public_key) {
        boolean ret = false;
        if (public_key.length() == 0 ) {
            public_key = "Example Software Ltd";
        }
        char[] c_public_key = public_key.toCharArray();
        SingleRecord sr = DBUtils.getSingleRecord(workSession.getConnection(), "SELECT user_passwd FROM cs_juser WHERE user_id = " + user_id);
        if (sr != null) {

            String pwd_att = CSString.trim(sr.getString("user_passwd"));
            if (pwd.equals(Encryption.Decrypt(pwd_att))) {
                ret = true;
            } else {
                try {
                    if (Encryption.decrypt(c_public_key, pwd_att).equals(pwd)) {
                        ret = true;
                    }
                } catch (Exception ex) {
                    ;
                }
            }

        }
        return ret;
    }

    static boolean checkRipetizioni(String password, int nRipetizioni) {
        int nRip = 0;
        for (int i = 0; i < password.length() - 1; i++) {
            if (password.charAt(i) == password.charAt(i + 1)) {
                nRip++;
            }
        }

        return (nRip <= nRipetizioni);
    }

    static boolean checkDigitLetter(String password, int nDigits, int nLetters) {
        int nDigit = 0;
        int nLetter = 0;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                nDigit++;
            }

            if (Character.isLetter(password.charAt(i))) {
                nLetter++;
            }
        }

        return (nDigit >= nDigits && nLetter >= nLetters);
    }

    static boolean checkUpperLower(String password, int nUppers, int nLowers) {
        int nUpper = 0;
        int nLower = 0;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i))) {
                nUpper++;
            }

            if (Character.isLowerCase(password.charAt(i))) {
                nLower++;
            }
        }

        return (nUpper >= nUppers && nLower >= nLowers);
    }

    static boolean checkSpecialChar(String password, int nMin, String special_list) {

        int nMinimo = 0;

        if (special_list.length() == 0) {
            special_list = SPEC_LIST;
        }

        for (int i = 0; i < password.length(); i++) {
            String ck = password.substring(i, i + 1);
            if (special_list.indexOf(ck) > -1) {
                nMinimo++;
            }

        }

        return (nMinimo >= nMin);
    }
}
