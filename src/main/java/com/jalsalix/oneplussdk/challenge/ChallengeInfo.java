package com.jalsalix.oneplussdk.challenge;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.OutBoundInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.Validate;

/**
 * Domain Class for outbound Challenge Info
 */
public class ChallengeInfo extends OutBoundInfo {

  /**
   * The 'Z' is a quoted literal, not a zone pattern. Times are formatted in UTC.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

  static {
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private static String formatTime(Calendar time) {
    synchronized (dateFormat) {
      return dateFormat.format(time.getTime());
    }
  }

  private String type;
  private String name;
  private String description;

  private Calendar startTime;
  private Calendar endTime;

  private Float targetValue;

  private String[] members;
  private List<ChallengeTeamInfo> teams;

  private String wager;
  private List<ChallengeMetadataInfo> metadata;

  public static final String JSON_TYPE = "type";
  public static final String JSON_NAME = "name";
  public static final String JSON_DESCRIPTION = "description";
  public static final String JSON_START_TIME = "startTime";
  public static final String JSON_END_TIME = "endTime";
  public static final String JSON_TARGET_VALUE = "target";
  public static final String JSON_MEMBERS = "members";
  public static final String JSON_TEAMS = "teams";
  public static final String JSON_TZ_OFFSET = "tzOffset";
  public static final String JSON_DST_OFFSET = "dstOffset";
  public static final String JSON_WAGER = "wager";
  public static final String JSON_METADATA = "metadata";

  /**
   * Both offsets are always sent as this value, whatever zone the start and end times carry.
   */
  public static final String JSON_DEFAULT_OFFSET_VALUE = "00:00";


  /**
   * Only the type is set. typeId must not be null, or NullPointerException is thrown.
   */
  public static ChallengeInfo create(final String typeId){

    return ChallengeInfoBuilder.forObject(typeId).build();
  }

  public static ChallengeInfo create(final ChallengeType challengeType){

    return ChallengeInfoBuilder.forObject(challengeType).build();
  }

  /**
   * Builds an info with no type, for updates. Only the two offset keys are set.
   */
  public static ChallengeInfo createForUpdate(){

    return ChallengeInfoBuilder.forObject().build();
  }

  /**
   * Each builder field that is set is stored and also put under its JSON key. Null fields are left
   * out of the payload entirely, while the two offsets are always added.
   */
  protected ChallengeInfo(ChallengeInfoBuilder builder) {
    super();

    if (builder.type != null){
      this.type = builder.type;
      setValueWithKey(JSON_TYPE, this.type);
    }

    if (builder.name != null) {
      this.name = builder.name;
      setValueWithKey(JSON_NAME, this.name);
    }

    if (builder.description != null) {
      this.description = builder.description;
      setValueWithKey(JSON_DESCRIPTION, this.description);
    }

    if (builder.startTime != null) {
      this.startTime = builder.startTime;
      setValueWithKey(JSON_START_TIME, formatTime(this.startTime));
    }

    if (builder.endTime != null) {
      this.endTime = builder.endTime;
      setValueWithKey(JSON_END_TIME, formatTime(this.endTime));
    }

    if (builder.targetValue != null) {
      this.targetValue = builder.targetValue;
      // Sent as text: 5000.0f becomes "5000.0".
      setValueWithKey(JSON_TARGET_VALUE, String.valueOf(this.targetValue));
    }

    if (builder.members != null){
      this.members = builder.members;
      // Arrays.asList gives a fixed-size list backed by the array, so later edits to the array
      // show through.
      setValueWithKey(JSON_MEMBERS, Arrays.asList(this.members));
    }

    if (builder.teams != null){
      this.teams = builder.teams;
      setValueWithKey(JSON_TEAMS, this.teams);
    }

    setValueWithKey(JSON_TZ_OFFSET, JSON_DEFAULT_OFFSET_VALUE);
    setValueWithKey(JSON_DST_OFFSET, JSON_DEFAULT_OFFSET_VALUE);

    if (builder.wager != null){
      this.wager = builder.wager;
      setValueWithKey(JSON_WAGER, this.wager);
    }

    if (builder.metadata != null){
      this.metadata = builder.metadata;
      setValueWithKey(JSON_METADATA, this.metadata);
    }
  }

  private ChallengeInfo(){ }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Calendar getStartTime() {
    return startTime;
  }

  public Calendar getEndTime() {
    return endTime;
  }

  public Float getTargetValue() {
    return targetValue;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public String[] getMembers() {
    return members;
  }

  public List<ChallengeTeamInfo> getTeams() {
    return teams;
  }

  public String getWager() {
    return wager;
  }

  public List<ChallengeMetadataInfo> getMetadata() {
    return metadata;
  }

  /**
   * Setters accept null, which leaves that field out of the payload. The builder keeps lists and
   * arrays as passed.
   */
  public static final class ChallengeInfoBuilder implements DomainBuilder<ChallengeInfo> {

    private String type;
    private String name;
    private String description;
    private Calendar startTime;
    private Calendar endTime;
    private String[] members;
    private Float targetValue;
    private List<ChallengeTeamInfo> teams;
    private String wager;
    private List<ChallengeMetadataInfo> metadata;

    /**
     * Sets the Challenge Type.
     * @param typeId The Challenge Type Id. Example's are {@link ChallengeType}.
     * @return updated instance with Challenge Type.
     */
    public ChallengeInfoBuilder withType(final String typeId) {
      this.type = typeId;
      return this;
    }

    /**
     * Sets a Challenge name.
     * @param name A Challenge name.
     * @return updated instance with Challenge name.
     */
    public ChallengeInfoBuilder withName(final String name) {
      this.name = name;
      return this;
    }

    /**
     * Sets a Challenge description.
     * @param description A Challenge description.
     * @return updated instance with Challenge description.
     */
    public ChallengeInfoBuilder withDescription(final String description) {
      this.description = description;
      return this;
    }

    /**
     * Sets a Challenge start date.
     * @param startTime A Challenge start date.
     * @return updated instance with Challenge start date.
     */
    public ChallengeInfoBuilder withStartTime(final Calendar startTime) {
      this.startTime = startTime;
      return this;
    }

    /**
     * Sets a Challenge end date.
     * @param endTime A Challenge end date.
     * @return updated instance with Challenge end date.
     */
    public ChallengeInfoBuilder withEndTime(final Calendar endTime) {
      this.endTime = endTime;
      return this;
    }

    /**
     * Sets a list of member id's for Challenge.
     * @param members Collection of member id's for Challenge.
     * @return updated instance with Collection of member id's.
     */
    public ChallengeInfoBuilder withMembers(final String[] members) {
      this.members = members;
      return this;
    }

    /**
     * Sets the target for a Challenge.
     * @param targetValue A Challenge target.
     * @return updated instance with challenge target.
     */
    public ChallengeInfoBuilder withTargetValue(final Float targetValue) {
      this.targetValue = targetValue;
      return this;
    }

    /**
     * Sets the teams for a Challenge.
     * @param teams A list of team info's for a Challenge.
     * @return updated instance with teams list.
     */
    public ChallengeInfoBuilder withTeams(final List<ChallengeTeamInfo> teams) {
      this.teams = teams;
      return this;
    }

    /**
     * Add a wager to a Challenge.
     * @param wager A wager for a Challenge.
     * @return updated instance with wager.
     */
    public ChallengeInfoBuilder withWager(final String wager) {
      this.wager = wager;
      return this;
    }

    /**
     * Sets an optional metadata for a Challenge.
     * @param metadata An optional metadata for a Challenge.
     * @return updated instance with metadata.
     */
    public ChallengeInfoBuilder withMetadata(final List<ChallengeMetadataInfo> metadata) {
      this.metadata = metadata;
      return this;
    }

    /**
     * Create new Builder with Challenge Type.
     *
     * @param type Challenge Type
     */
    public static ChallengeInfoBuilder forObject(final String type) {

      // Throws NullPointerException on a null type.
      Validate.notNull(type);
      return new ChallengeInfoBuilder().withType(type);
    }

    /**
     * Create new Builder with Challenge Type.
     *
     * @param type Challenge Type
     */
    public static ChallengeInfoBuilder forObject(final ChallengeType type) {

      Validate.notNull(type);
      // Stores the enum's name string, not the enum itself.
      return new ChallengeInfoBuilder().withType(type.getName());
    }

    /**
     * Create new Builder.
     */
    public static ChallengeInfoBuilder forObject() {
      return new ChallengeInfoBuilder();
    }

    /**
     * Create new instance of {@link ChallengeInfo}.
     * @return instance of {@link ChallengeInfo}
     */
    @Override
    public ChallengeInfo build() {
      return new ChallengeInfo(this);
    }
  }
}
