/*
 * Represents a comment read back from the service, assembled through the nested
 * CommentResultBuilder. The builder collects loose fields and can parse the creation time from
 * text; build passes the builder to the constructor. The constructor copies every field, folds the
 * three name fields into an Author, and mirrors everything into the inherited key-value map, with
 * the Author nested under fromUser. Author keeps its own map of name fields and can render itself
 * through the shared outbound JSON mapper.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.OutBoundInfo;
import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CommentResult extends OutBoundInfo {

  private static final String KEY_UPMID_FROM = "upmIdFrom";

  private static final String KEY_USER = "fromUser";

  private static final String KEY_USER_ID = "id";

  private static final String KEY_CONTEXT_EXPERIENCE_TYPE = "contextExperienceType";

  private static final String KEY_REFERENCE_ID = "reference";

  private static final String KET_WHEN_CREATED = "whenCreated";

  private static final String KEY_TEXT = "text";

  private static final String KEY_UPMID_TO = "upmIdTo";

  private String id;

  private String upmIdFrom;

  private String upmIdTo;

  private String text;

  private String contextExperienceType;

  private String referenceId;

  private Calendar whenCreated;

  private Author author;

  /**
   * Public and shared, and SimpleDateFormat is not thread-safe, so every use must lock on this
   * instance as withWhenCreated(String) does. The single S reads the fraction as milliseconds, so
   * ".123" gives 123 ms but ".5" gives 5 ms.
   */
  public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);

  public CommentResult(CommentResultBuilder commentResultBuilder) {
    this.id = commentResultBuilder.id;
    this.upmIdFrom = commentResultBuilder.upmIdFrom;
    this.upmIdTo = commentResultBuilder.upmIdTo;
    this.text = commentResultBuilder.text;
    this.contextExperienceType = commentResultBuilder.contextExperienceType;
    this.referenceId = commentResultBuilder.referenceId;
    this.whenCreated = commentResultBuilder.whenCreated;
    // An Author is built even when all three names are null, so getAuthor never returns null for
    // an object made by this constructor.
    this.author = new Author(commentResultBuilder.firstName, commentResultBuilder.lastName, commentResultBuilder.screenName);
    populateInternalJsonMap();
  }

  private CommentResult() {}

  /**
   * KEY_USER_ID is the plain key "id" and here carries the comment's own id.
   */
  private void populateInternalJsonMap() {
    setValueWithKey(KEY_USER_ID, id);
    setValueWithKey(KEY_UPMID_FROM, upmIdFrom);
    setValueWithKey(KEY_UPMID_TO, upmIdTo);
    setValueWithKey(KEY_TEXT, text);
    setValueWithKey(KEY_CONTEXT_EXPERIENCE_TYPE, contextExperienceType);
    setValueWithKey(KEY_REFERENCE_ID, referenceId);
    // The Calendar and the Author are stored as objects, not strings, which leaves their rendering
    // to whatever serializes the map.
    setValueWithKey(KET_WHEN_CREATED, whenCreated);
    setValueWithKey(KEY_USER, author);
  }

  public String getId() {
    return id;
  }

  public String getUpmIdFrom() {
    return upmIdFrom;
  }

  /**
   * @return the id of the user to whom this comment was posted.
   */
  public String getUpmIdTo() {
    return upmIdTo;
  }

  public String getText() {
    return text;
  }

  public String getContextExperienceType() {
    return contextExperienceType;
  }

  public String getReferenceId() {
    return referenceId;
  }

  public Calendar getWhenCreated() {
    return whenCreated;
  }
  
  public Calendar getWhenCreatedToString() {
    	return whenCreated;
  }	
  public Author getAuthor() {
    return author;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("CommentResult [id=").append(id).append(", upmIdFrom=").append(upmIdFrom).append(", upmIdTo=")
        .append(upmIdTo).append(", text=").append(text).append(", contextExperienceType=")
        .append(contextExperienceType).append(", referenceId=").append(referenceId).append(", whenCreated=")
        .append(whenCreated).append(", author=").append(author).append("]");
    return builder.toString();
  }

  /**
   * No field is required: build checks nothing, unset fields stay null, and a repeated call to a
   * with method overwrites the earlier value.
   */
  public static class CommentResultBuilder implements DomainBuilder<CommentResult> {

    private String id;

    private String upmIdFrom;

    private String upmIdTo;

    private String text;

    private String contextExperienceType;

    private String referenceId;

    private Calendar whenCreated;

    private String firstName;

    private String lastName;

    private String screenName;

    public CommentResultBuilder withId(String id) {
      StringUtils.isNotBlank(id);
      this.id = id;
      return this;
    }

    public CommentResultBuilder withUpmIdFrom(String upmIdFrom) {
      StringUtils.isNotBlank(upmIdFrom);
      this.upmIdFrom = upmIdFrom;
      return this;
    }

    public CommentResultBuilder withUpmIdTo(String upmIdTo) {
      StringUtils.isNotBlank(upmIdTo);
      this.upmIdTo = upmIdTo;
      return this;
    }

    public CommentResultBuilder withText(String text) {
      StringUtils.isNotBlank(text);
      this.text = text;
      return this;
    }

    public CommentResultBuilder withContextExperienceType(String contextExperienceType) {
      StringUtils.isNotBlank(contextExperienceType);
      this.contextExperienceType = contextExperienceType;
      return this;
    }

    public CommentResultBuilder withReferenceId(String referenceId) {
      StringUtils.isNotBlank(referenceId);
      this.referenceId = referenceId;
      return this;
    }

    public CommentResultBuilder withWhenCreated(Calendar whenCreated) {
      // Keeps the caller's Calendar itself, so later changes to that Calendar alter the built
      // result.
      this.whenCreated = whenCreated;
      return this;
    }

    /**
     * Parses with the shared formatter in the JVM default time zone. DateFormat.parse reads only a
     * leading match, so trailing text is ignored, and lenient parsing rolls month 13 into January
     * of the next year.
     */
    public CommentResultBuilder withWhenCreated(String dateString) {
      Calendar cal = Calendar.getInstance();
      try {
        synchronized (DATE_FORMATTER) {
          cal.setTime(DATE_FORMATTER.parse(dateString));
        }
      } catch (ParseException e) {
        // A parse failure prints the stack trace and is rethrown unchecked, with the input text in
        // the message and the ParseException not attached as cause.
        e.printStackTrace();
        throw new RuntimeException(dateString + " is not parseable by " + DATE_FORMATTER);
      }
      withWhenCreated(cal);
      return this;
    }

    public CommentResultBuilder withFirstName(String firstName) {
      StringUtils.isNotBlank(firstName);
      this.firstName = firstName;
      return this;
    }

    public CommentResultBuilder withLastName(String lastName) {
      StringUtils.isNotBlank(lastName);
      this.lastName = lastName;
      return this;
    }

    public CommentResultBuilder withScreenName(String screenName) {
      StringUtils.isNotBlank(screenName);
      this.screenName = screenName;
      return this;
    }

    @Override
    public CommentResult build() {
      // Each call builds a fresh result from the builder's current state, so one builder can yield
      // several results.
      return new CommentResult(this);
    }

  }

  /**
   * A non-static inner class, so each Author holds a reference to an enclosing CommentResult and
   * must be created through one.
   */
  public class Author extends OutBoundInfo {

    private static final String KEY_SCREEN_NAME = "screenName";

    private static final String KEY_LAST_NAME = "lastName";

    private static final String KEY_FIRST_NAME = "firstName";

    private String firstName;

    private String lastName;

    private String screenName;

    public Author(String firstName, String lastName, String screenName) {
      StringUtils.isNotBlank(firstName);
      StringUtils.isNotBlank(lastName);
      StringUtils.isNotBlank(screenName);
      this.firstName = firstName;
      this.lastName = lastName;
      this.screenName = screenName;
      populateInternalFields();
    }

    private void populateInternalFields() {
      setValueWithKey(KEY_FIRST_NAME, firstName);
      setValueWithKey(KEY_LAST_NAME, lastName);
      setValueWithKey(KEY_SCREEN_NAME, screenName);
    }
    
    public String getFirstName() {
      return firstName;
    }

    public String getLastName() {
      return lastName;
    }

    public String getScreenName() {
      return screenName;
    }
    
    /**
     * Hands this Author to the silent mapper's recursive processor and returns the string it
     * produces.
     */
    public String toJson() {
      return OutBoundJsonSerializerFactory.silentJsonMapper().recursiveInOutBoundJsonProcessor(this);
    }
    
  }

}
