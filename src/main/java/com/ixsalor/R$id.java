package com.ixsalor;

/**
 * View IDs for this app. The fields are non-final ints, so they cannot be switch case labels;
 * compare them with if/else instead.
 */
public abstract class R$id {
  public static int activateButton = 2131230789;
  
  public static int addCollectionButton = 2131230792;
  
  public static int addFromGalleryButton = 2131230793;
  
  public static int aiDescriptionButton = 2131230794;
  
  public static int aiFilterButton = 2131230795;
  
  public static int aiGenerateButton = 2131230796;
  
  public static int aiTitleButton = 2131230797;
  
  public static int applyButton = 2131230807;
  
  public static int authHintText = 2131230811;
  
  public static int authHintToggle = 2131230812;
  
  /**
   * Max sorts before Min throughout this class. Each pair is two separate views, so each bound
   * must be read from its own ID.
   */
  public static int batchIntervalMaxInput = 2131230819;
  
  public static int batchIntervalMinInput = 2131230820;
  
  public static int buyButton = 2131230831;
  
  public static int buyProxyButton = 2131230832;
  
  public static int calculateButton = 2131230834;
  
  public static int calculationResultText = 2131230835;
  
  public static int cancelButton = 2131230837;
  
  public static int checkButton = 2131230848;
  
  public static int checkMark = 2131230849;
  
  public static int checkProxyButton = 2131230850;
  
  public static int clearLogsButton = 2131230855;
  
  public static int collectionCount = 2131230863;
  
  public static int collectionCountInput = 2131230864;
  
  public static int collectionDate = 2131230865;
  
  public static int collectionHintText = 2131230866;
  
  public static int collectionKeyword = 2131230867;
  
  public static int collectionKeywordInput = 2131230868;
  
  public static int collectionName = 2131230869;
  
  public static int collectionNameInput = 2131230870;
  
  public static int collectionUrlInput = 2131230871;
  
  public static int collectionsRecyclerView = 2131230872;
  
  public static int competitorInput = 2131230875;
  
  public static int confirmButton = 2131230877;
  
  public static int connectedStatus = 2131230879;
  
  public static int consentCheckbox = 2131230880;
  
  public static int daysContainer = 2131230897;
  
  public static int delegateIntervalsSwitch = 2131230903;
  
  public static int deleteCollectionButton = 2131230904;
  
  /**
   * deleteSelectedButton and deleteSelectedFab are separate IDs. findViewById with one of them
   * returns null in a layout that holds only the other.
   */
  public static int deleteSelectedButton = 2131230905;
  
  public static int deleteSelectedFab = 2131230906;
  
  public static int deleteUsedCheckbox = 2131230907;
  
  public static int descriptionHelpButton = 2131230910;
  
  public static int descriptionPreviewText = 2131230911;
  
  public static int descriptionTemplateInput = 2131230912;
  
  public static int destinationUrlInput = 2131230918;
  
  public static int editCollectionButton = 2131230941;
  
  public static int emailInput = 2131230945;
  
  public static int emptyText = 2131230947;
  
  /**
   * endHourInput and startHourInput are separate fields, so reading one does not give the other.
   */
  public static int endHourInput = 2131230949;
  
  public static int errorText = 2131230953;
  
  /**
   * fabAdd and fabParse are distinct IDs, so a click handler shared by both must compare against
   * each.
   */
  public static int fabAdd = 2131230957;
  
  public static int fabParse = 2131230958;
  
  public static int feedbackButton = 2131230960;
  
  public static int followDelayMaxInput = 2131230975;
  
  public static int followDelayMinInput = 2131230976;
  
  /**
   * geminiButton and providerGemini are different views. Swapping them still compiles but binds
   * the wrong widget.
   */
  public static int geminiButton = 2131230981;
  
  public static int geminiKeyInput = 2131230982;
  
  public static int generateButton = 2131230983;
  
  public static int globalLimitInput = 2131230986;
  
  public static int goToKeyButton = 2131230987;
  
  public static int gridToggleButton = 2131230991;
  
  public static int groqButton = 2131230992;
  
  public static int groqKeyInput = 2131230993;
  
  public static int hashtagCountInput = 2131230997;
  
  public static int hashtagsInput = 2131230998;
  
  public static int imageSourceText = 2131231012;
  
  public static int imageSourcesContainer = 2131231013;
  
  public static int imageThumb = 2131231014;
  
  public static int imagesGrid = 2131231015;
  
  public static int infoCount = 2131231020;
  
  public static int infoKeyword = 2131231021;
  
  public static int insertButton = 2131231022;
  
  /**
   * keyInput and keyInputLayout are both plain ints, so mixing them up compiles without warning.
   */
  public static int keyInput = 2131231029;
  
  public static int keyInputLayout = 2131231030;
  
  public static int keywordsInput = 2131231031;
  
  public static int likeDelayMaxInput = 2131231037;
  
  public static int likeDelayMinInput = 2131231038;
  
  public static int loadBoardsButton = 2131231044;
  
  /**
   * logText and logsRecyclerView share a prefix but are separate views.
   */
  public static int logText = 2131231045;
  
  public static int loginButton = 2131231046;
  
  public static int logsRecyclerView = 2131231047;
  
  public static int maxFollowsInput = 2131231074;
  
  public static int maxLikesInput = 2131231075;
  
  public static int maxPostsInput = 2131231076;
  
  public static int maxUnfollowsInput = 2131231077;
  
  public static int networkErrorText = 2131231119;
  
  public static int nonMutualSwitch = 2131231125;
  
  public static int openUrlButton = 2131231136;
  
  public static int parseButton = 2131231160;
  
  public static int parseMoreButton = 2131231161;
  
  public static int passwordInput = 2131231162;
  
  public static int pasteKeyButton = 2131231164;
  
  public static int postDelayMaxInput = 2131231171;
  
  public static int postDelayMinInput = 2131231172;
  
  public static int previewDescriptionButton = 2131231175;
  
  public static int previewTitleButton = 2131231176;
  
  public static int progressBar = 2131231177;
  
  public static int providerGemini = 2131231180;
  
  public static int providerGroq = 2131231181;
  
  public static int providerGroup = 2131231182;
  
  public static int proxyInput = 2131231183;
  
  public static int proxyStatus = 2131231184;
  
  public static int readyPostsText = 2131231187;
  
  public static int registerButton = 2131231189;
  
  public static int removeImageButton = 2131231190;
  
  public static int resetButton = 2131231192;
  
  public static int resetStatsButton = 2131231193;
  
  public static int resultContainer = 2131231194;
  
  public static int resultText = 2131231195;
  
  /**
   * saveButton and saveKeyButton are separate IDs, so a handler keyed on one ignores clicks on the
   * other.
   */
  public static int saveButton = 2131231205;
  
  public static int saveKeyButton = 2131231206;
  
  public static int scheduleEnabledSwitch = 2131231211;
  
  public static int scroller = 2131231218;
  
  public static int sectionTitle = 2131231229;
  
  public static int selectButton = 2131231230;
  
  public static int selectOverlay = 2131231231;
  
  public static int selectionBar = 2131231234;
  
  public static int selectionCount = 2131231235;
  
  public static int sendLogButton = 2131231237;
  
  public static int settingsAiButton = 2131231238;
  
  public static int settingsCollectionsButton = 2131231239;
  
  public static int settingsFollowButton = 2131231240;
  
  public static int settingsStreamsButton = 2131231241;
  
  public static int settingsUnfollowButton = 2131231242;
  
  public static int startButton = 2131231274;
  
  public static int startHourInput = 2131231276;
  
  /**
   * statsCard through statsUnfollows happen to be consecutive values, but code should use the
   * names and never do arithmetic on IDs.
   */
  public static int statsCard = 2131231281;
  
  public static int statsErrors = 2131231282;
  
  public static int statsFollows = 2131231283;
  
  public static int statsPosts = 2131231284;
  
  public static int statsRecyclerView = 2131231285;
  
  public static int statsRowText = 2131231286;
  
  public static int statsSectionTitle = 2131231287;
  
  public static int statsTotal = 2131231288;
  
  public static int statsUnfollows = 2131231289;
  
  public static int statusText = 2131231290;
  
  /**
   * stopButton and stopProxyButton are distinct, so matching on the shorter name alone misses the
   * other.
   */
  public static int stopButton = 2131231292;
  
  public static int stopProxyButton = 2131231293;
  
  public static int streamEnabledSwitch = 2131231294;
  
  public static int streamInfo = 2131231295;
  
  public static int streamName = 2131231296;
  
  public static int streamSlotLabel = 2131231297;
  
  public static int streamsRecyclerView = 2131231298;
  
  public static int strictRelevanceCheck = 2131231300;
  
  public static int switchAutoFollow = 2131231304;
  
  public static int switchAutoPost = 2131231305;
  
  public static int switchAutoUnfollow = 2131231306;
  
  public static int targetBoardsInput = 2131231321;
  
  public static int titleHelpButton = 2131231341;
  
  public static int titlePreviewText = 2131231342;
  
  public static int titleTemplateInput = 2131231343;
  
  public static int toolbar = 2131231346;
  
  public static int toolbarTitle = 2131231347;
  
  public static int topicInput = 2131231350;
  
  public static int unfollowDelayMaxInput = 2131231361;
  
  public static int unfollowDelayMinInput = 2131231362;
  
  public static int unfollowPerBatchInput = 2131231363;
  
  public static int useProxySwitch = 2131231368;
  
  public static int usedBadge = 2131231369;
  
  public static int videoIndicator = 2131231371;
  
  public static int webContainer = 2131231380;
  
  public static int webUrlInput = 2131231381;
  
  /**
   * Every value in this class is distinct, so no two names resolve to the same view.
   */
  public static int webView = 2131231382;
}
