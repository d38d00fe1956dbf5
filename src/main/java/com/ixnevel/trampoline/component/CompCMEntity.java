/*
 * Supplies content-management entities with shared accessors over the row data returned by
 * getData(): an integer id, a status string, and three timestamp columns for created, updated and
 * activated. Each timestamp has three formatters. Each formatter builds a new SimpleDateFormat on
 * every call and returns an empty string when the column is unset. getParamString and
 * getCompEntityDirectory both derive their result from the id, and subclasses supply only
 * getTitle.
 */
package com.ixnevel.trampoline.component;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Base class for an entity of a 'content management' component table.</p>
 */
public abstract class CompCMEntity extends CompEntity implements Numberable {
  /**
   * Request parameter name used by getParamString. It is static and not final, so assigning it
   * changes the name for every subclass at once.
   */
  public static String PARAM = "compcmentity";

  /**
   * Column keys used to read and write getData(); the accessors below use these constants rather
   * than literal strings.
   */
  public static final String STATUS_COLUMN = "status";
  public static final String CREATED_COLUMN = "created";
  public static final String UPDATED_COLUMN = "updated";
  public static final String ACTIVATED_COLUMN = "activated";
  /**
   * Status values; STATUS_NONE is the default passed to getValue whenever the status is read.
   */
  public static final String STATUS_ACTIVE = "active";
  public static final String STATUS_INACTIVE = "inactive";
  public static final String STATUS_NONE = "none";
  public static final String STATUS_PENDING = "pending";
  public static final String STATUS_NEW = "new";

  public abstract String getTitle();

  public CompCMEntity() {
  }

  public String getParamString() {
    // An entity with id 42 yields "compcmentity=42".
    return PARAM + "=" + getId();
  }

  public String getCompEntityDirectory() {
    // If the component directory is "news", an entity with id 42 maps to "news/42".
    return getComponentDirectory() + "/" + getId();
  }

  // Table accessors

  public int getId() { return ((Integer) getData().getValue("id", new Integer(0))).intValue(); }

  /**
   * Stored as an Integer under "id"; getId reads the same key with a default of 0.
   */
  public void setId(int id) { getData().setInteger("id", new Integer(id)); }

  public String getStatus() {
    return (String) getData().getValue(STATUS_COLUMN, STATUS_NONE);
  }

  public void setStatus(String status) {
    getData().setString(STATUS_COLUMN, status);
  }

  public boolean isStatus(String sta) {
    // Compares with the stored value as the receiver, so a null argument returns false instead of
    // throwing.
    if (((String) getData().getValue(STATUS_COLUMN, STATUS_NONE)).equals(sta)) {
      return true;
    }
    return false;
  }

  public Date getCreated() {
    // Passes null as the default, so this returns null when the column is unset; every
    // created-date formatter checks for that first.
    return (Date) getData().getValue(CREATED_COLUMN, null);
  }

  public void setCreated(Date timestamp) {
    getData().setTimestamp(CREATED_COLUMN, timestamp);
  }

  public String getCreatedDateNumeric() {
    if (this.getCreated() != null) {
      // Two-digit month, day and year joined by dots, in the default time zone.
      SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yy");
      return (sdf.format(this.getCreated()));
    } else {
      return("");
    }
  }

  public String getCreatedDateText() {
    if (this.getCreated() != null) {
      // Abbreviated month name in the default locale, then the unpadded day and the four-digit
      // year.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
      return (sdf.format(this.getCreated()));
    } else {
      return("");
    }
  }

  public String getCreatedTime() {
    if (this.getCreated() != null) {
      // Twelve-hour clock without a leading zero, an AM/PM marker and the default time zone's
      // short name.
      SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa z");
      return (sdf.format(this.getCreated()));
    } else {
      return("");
    }
  }

  public Date getActivated() {
    // Returns null when unset, and the three activated formatters check for this just as the
    // created ones do.
    return (Date) getData().getValue(ACTIVATED_COLUMN, null);
  }

  public void setActivated(Date timestamp) {
    getData().setTimestamp(ACTIVATED_COLUMN, timestamp);
  }

  public String getActivatedDateNumeric() {
    if (this.getActivated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yy");
      return (sdf.format(this.getActivated()));
    } else {
      return("");
    }
  }

  public String getActivatedDateText() {
    if (this.getActivated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
      return (sdf.format(this.getActivated()));
    } else {
      return("");
    }
  }

  public String getActivatedTime() {
    if (this.getActivated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa z");
      return (sdf.format(this.getActivated()));
    } else {
      return("");
    }
  }

  public Date getUpdated() {
    // Returns null when unset; the updated formatters below reuse the same three patterns.
    return (Date) getData().getValue(UPDATED_COLUMN, null);
  }

  public void setUpdated(Date timestamp) {
    getData().setTimestamp(UPDATED_COLUMN, timestamp);
  }

  public String getUpdatedDateNumeric() {
    if (this.getUpdated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yy");
      return (sdf.format(this.getUpdated()));
    } else {
      return("");
    }
  }

  public String getUpdatedDateText() {
    if (this.getUpdated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
      return (sdf.format(this.getUpdated()));
    } else {
      return("");
    }
  }

  public String getUpdatedTime() {
    if (this.getUpdated() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa z");
      return (sdf.format(this.getUpdated()));
    } else {
      return("");
    }
  }
}
