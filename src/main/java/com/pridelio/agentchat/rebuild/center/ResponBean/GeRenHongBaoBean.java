/*
 * Plain data holder for one red-packet activity record, made of private fields that are each
 * reachable only through a getter and setter pair, plus a toString that prints every field. No
 * method checks, converts or derives a value, so whatever a setter receives comes back unchanged
 * from its getter. Until a setter runs, int and long fields read 0 and String fields read null,
 * since the class declares no constructor or initial values.
 */
package com.pridelio.agentchat.rebuild.center.ResponBean;

public class GeRenHongBaoBean {
    /**
     * 红包ID/
     */
    private int id;

    /**
     * 活动状态
     */
    private String state;
    /**
     * 红包类型
     */
    private String type;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     *红包结束时间
     */
    private  long endTime;
      /**
     *总金额
     */
    private  int sumMoney;
    /**
     * 领取地区
     */
    private  String area;

    /**
     * 红包分享描述
     */
    private  String shareDisc;
    /**
     * Stored as an int, while RqGeRenHongBaoBean carries user_type as a String, so code copying
     * the value between request and response has to convert it.
     */
    private  int user_type;

    /**
     * 分享名称
     */
    private  String shareName;

    /**
     * Has no description, unlike sumMoney and aliveMoney, but is an int like them, so every amount
     * in this class is a whole number.
     */
    private int money;

    /**
     * 电话活动ID
     */
    private String activityId;

    /**
     *存活数量
     */
    private int aliveNum;

    /**
     * 标题
     */
    private String title;

   /**
    * 领取红包数量
    */
  private int num;

    /**
     *是否本地活动
     */
 private  String  isScene;

  /**
   * Kept as a raw String, like isScene and isNew, so any flag meaning has to be tested by
   * comparing text, and an unset value is null rather than false.
   */
  private String is_zy;
    /**
     * 楼盘Id
     */
    private String loupanId;
    /**
     * Also a String rather than a boolean; getIsNew returns null until setIsNew is called.
     */
    private String isNew;
    /**
     * 个人Id
     */
    private  int agentId;
    /**
     * 存活金额
     */
    private int aliveMoney;
    /**
     *个人红包标题
     */
    private  String activityTitle;

    /**
     * 图片地址
     */
    private  String   shareImg;

    /**
     * Each accessor pair below reads or writes exactly one field with no validation and no null
     * check, so negative amounts, null strings or an endTime before startTime are all stored and
     * returned as given.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * startTime and endTime are the only long fields; every other number in this class is an int.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(int sumMoney) {
        this.sumMoney = sumMoney;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getShareDisc() {
        return shareDisc;
    }

    public void setShareDisc(String shareDisc) {
        this.shareDisc = shareDisc;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getAliveNum() {
        return aliveNum;
    }

    public void setAliveNum(int aliveNum) {
        this.aliveNum = aliveNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getIsScene() {
        return isScene;
    }

    public void setIsScene(String isScene) {
        this.isScene = isScene;
    }

    public String getIs_zy() {
        return is_zy;
    }

    public void setIs_zy(String is_zy) {
        this.is_zy = is_zy;
    }

    public String getLoupanId() {
        return loupanId;
    }

    public void setLoupanId(String loupanId) {
        this.loupanId = loupanId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    /**
     * agentId is an int here but a String in both request beans, so the same id appears under two
     * different types.
     */
    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getAliveMoney() {
        return aliveMoney;
    }

    public void setAliveMoney(int aliveMoney) {
        this.aliveMoney = aliveMoney;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }


    /**
     * Prints every field in declaration order, wrapping String values in single quotes and
     * printing numbers bare; a null String prints as 'null' inside the quotes. For example, with
     * only id set to 5, the output begins GeRenHongBaoBean{id=5, state='null', type='null',
     * startTime=0, and continues the same way through shareImg='null'}.
     */
    @Override
    public String toString() {
        return "GeRenHongBaoBean{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", type='" + type + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", sumMoney=" + sumMoney +
                ", area='" + area + '\'' +
                ", shareDisc='" + shareDisc + '\'' +
                ", user_type=" + user_type +
                ", shareName='" + shareName + '\'' +
                ", money=" + money +
                ", activityId='" + activityId + '\'' +
                ", aliveNum=" + aliveNum +
                ", title='" + title + '\'' +
                ", num=" + num +
                ", isScene='" + isScene + '\'' +
                ", is_zy='" + is_zy + '\'' +
                ", loupanId='" + loupanId + '\'' +
                ", isNew='" + isNew + '\'' +
                ", agentId=" + agentId +
                ", aliveMoney=" + aliveMoney +
                ", activityTitle='" + activityTitle + '\'' +
                ", shareImg='" + shareImg + '\'' +
                '}';
    }
}
