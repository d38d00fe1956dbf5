/*
 * Represents a user record: id, login name and password, first and last name, email, status, user
 * type, and created and updated timestamps, plus an optional attached Group. Getters read columns
 * from the entity's data holder with defaults (0, an empty string, or null for timestamps). The
 * date helpers format the timestamps as text and return an empty string when a timestamp is unset.
 * SecurityMgr sets the timestamps and attaches the group, and UserLoginMgr uses the status check
 * to admit only active users.
 */
package com.ixnevel.trampoline.security;

import com.ixnevel.trampoline.component.CompEntity;
import com.ixnevel.trampoline.component.Numberable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class User extends CompEntity implements Numberable {
	public static final String PARAM = "user";
	public static final String USERNAME_COLUMN = "username";
	public static final String PASSWORD_COLUMN = "password";
	public static final String FIRSTNAME_COLUMN = "fname";
	public static final String LASTNAME_COLUMN = "lname";
	public static final String CREATED_COLUMN = "created";
	public static final String UPDATED_COLUMN = "updated";
	public static final String EMAIL_COLUMN = "email";
	public static final String STATUS_COLUMN = "status";
	public static final String USER_TYPE_COLUMN = "type";
   public static final String STATUS_ACTIVE = "active";
   public static final String STATUS_INACTIVE = "inactive";
   /**
    * Same value as Group.PARAM, so the group that SecurityMgr.getUser and fillWithGroups attach
    * under Group.PARAM is what getGroup and hasGroup read.
    */
   public static final String GROUP_REF = "group";
	public static final String USER_TYPE_ADMIN = "admin";
	public static final String USER_TYPE_REGULAR = "regular";
	
	public String getTableName() {
		return "users";
	}
	public String getTypeName() {
		return PARAM;
	}
	public String getSeqTableName() {
		return "users_seq";
	}
	public int getId() {
		return ((Integer) getData().getValue("id", new Integer(0))).intValue();
	}
	public void setId(int value) {
		getData().setInteger("id", new Integer(value));
	}
    public void setGroup(Group group) {
        setCompEntity(GROUP_REF, group);
    }
    public Group getGroup() {
        if (getCompEntity(GROUP_REF) != null) {
            return (Group) getCompEntity(GROUP_REF);
        }
        else {
            return null;
        }
    }
    public boolean hasGroup() {
        if (getGroup() != null) {
            return true;
        }
        else {
            return false;
        }
    }
    public String getUsername() {
		return (String) getData().getValue(USERNAME_COLUMN, "");
	}
	public void setUsername(String value) {
		getData().setString(USERNAME_COLUMN, value);
	}
	public void setPassword(String pwd) {
		getData().setString(PASSWORD_COLUMN, pwd);
	}
	public String getPassword() {
		return (String) getData().getValue(PASSWORD_COLUMN, "");
	}
	/**
	 * Joins first and last name with one space even when either is empty. A user with only a first
	 * name gets that name plus a trailing space, and an unnamed user gets a single space.
	 */
	public String getName() {
		return getFname() + " " + getLname();
	}
	public String getFname() {
		return (String) getData().getValue(FIRSTNAME_COLUMN, "");
	}
	public void setFname(String value) {
		getData().setString(FIRSTNAME_COLUMN, value);
	}
	public String getLname() {
		return (String) getData().getValue(LASTNAME_COLUMN, "");
	}
	public void setLname(String value) {
		getData().setString(LASTNAME_COLUMN, value);
	}
	/**
	 * Stored as a timestamp column. SecurityMgr.addUser sets both created and updated, and
	 * updateUser refreshes updated.
	 */
	public void setCreated(Date value) {
		getData().setTimestamp(CREATED_COLUMN, value);
	}
	public Date getCreated() {
		return (Date) getData().getValue(CREATED_COLUMN, null);
	}
	/**
	 * Two-digit month, day and year joined by dots. Each helper builds a new SimpleDateFormat,
	 * which uses the default locale and time zone.
	 */
	public String getCreatedDateNumeric() {
		if (getCreated() != null) {
			return new SimpleDateFormat("MM.dd.yy").format(getCreated());
		} else {
			return "";
		}
	}
	/**
	 * Abbreviated month name, two-digit day, a comma, then the four-digit year.
	 */
	public String getCreatedDateText() {
		if (getCreated() != null) {
			return new SimpleDateFormat("MMM dd, yyyy").format(getCreated());
		} else {
			return "";	
		}
	}
	/**
	 * Unpadded twelve-hour clock hour, minutes, and the AM/PM marker.
	 */
	public String getCreatedTime() {
		if (getCreated() != null) {
			return new SimpleDateFormat("h:mm aaa").format(getCreated());
		} else {
			return "";	
		}
	}
	public void setUpdated(Date value) {
		getData().setTimestamp(UPDATED_COLUMN, value);
	}
	public Date getUpdated() {
		return (Date) getData().getValue(UPDATED_COLUMN, null);
	}
	public String getUpdatedDateNumeric() {
		if (getUpdated() != null) {
			return new SimpleDateFormat("MM.dd.yy").format(getUpdated());
		} else {
			return "";	
		}
	}
	public String getUpdatedDateText() {
		if (getUpdated() != null) {
			return new SimpleDateFormat("MMM dd, yyyy").format(getUpdated());
		} else {
			return "";	
		}
	}
	public String getUpdatedTime() {
		if (getUpdated() != null) {
			return new SimpleDateFormat("h:mm aaa").format(getUpdated());
		} else {
			return "";
		}
	}
	public void setEmail(String email) {
		getData().setString(EMAIL_COLUMN, email);
	}
	public String getEmail() {
		return (String) getData().getValue(EMAIL_COLUMN, "");
	}
	/**
	 * An unset column reads as none here, so a missing email and an empty one both count as
	 * absent. A stored value of exactly none also counts as absent.
	 */
	public boolean hasEmail() {
		String email = (String) getData().getValue(EMAIL_COLUMN, "none");
		if (email.equals("none") || email.equals("")) {
			return false;
		} else {
			return true;
		}
	}
   public String getStatus() {
      return (String) getData().getValue(STATUS_COLUMN, "");
   }
   public void setStatus(String val) {
      getData().setString(STATUS_COLUMN, val);
   }
	/**
	 * Exact, case-sensitive comparison. An unset status reads as empty, so it matches no named
	 * status and UserLoginMgr rejects the login.
	 */
	public boolean isStatus(String val) {
		if (((String) getData().getValue(STATUS_COLUMN, "")).equals(val)) {
			return true;
		} else {
			return false;
		}
				
	}
	public void setUserType(String type) {
		getData().setString(USER_TYPE_COLUMN, type);
	}
	public String getUserType() {
		return (String) getData().getValue(USER_TYPE_COLUMN, "");
	}
	/**
	 * Calls equals on the argument, so a null type throws NullPointerException rather than
	 * returning false.
	 */
	public boolean isUserType(String type) {
		if (type.equals((String) getData().getValue(USER_TYPE_COLUMN, ""))) {
			return true;
		} else {
			return false;
		}
	}
}
