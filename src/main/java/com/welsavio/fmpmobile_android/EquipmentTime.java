/*
 * Holds one equipment time record for a diary: the project and date it belongs to, the equipment
 * and its operator, the cost code charged, and the work, standby and down hours. Values are set
 * through either constructor and can be changed afterwards through package-private setters.
 * Nothing is validated or derived, and toString lists every field on one line.
 */
package com.welsavio.fmpmobile_android;

class EquipmentTime
{

    /**
     * Identity fields tie the record to a diary, project and date; the date is kept as text, not
     * parsed.
     */
    private String DailyDiaryID;
    private String ProjectID;
    private String DiaryDate;
    private String EquipmentID;
    private String EquipmentName;
    private String OperatorID;
    private String OperatorName;
    private String CostCodeID;
    private String CostCodeName;
    /**
     * Hours are boxed Doubles, so each can be null; arithmetic on them unboxes and would throw on
     * null, and toString prints a null as the word null.
     */
    private Double WorkTime;
    private Double StandbyTime;
    private Double DownTime;
    /**
     * The shorter constructor sets this to an empty string rather than leaving it null, so
     * getUniqueID on that path does not return null.
     */
    private String UniqueID;

    /**
     * Full constructor taking the unique id as well; every argument is stored as given, nulls
     * included.
     */
    public EquipmentTime(String dailyDiaryID,
                         String projectID,
                         String diaryDate,
                         String equipmentID,
                         String equipmentName,
                         String operatorID,
                         String operatorName,
                         String costCodeID,
                         String costCodeName,
                         Double workTime,
                         Double standbyTime,
                         Double downTime,
                         String uniqueID)
    {

        DailyDiaryID = dailyDiaryID;
        ProjectID = projectID;
        DiaryDate = diaryDate;
        EquipmentID = equipmentID;
        EquipmentName = equipmentName;
        OperatorID = operatorID;
        OperatorName = operatorName;
        CostCodeID = costCodeID;
        CostCodeName = costCodeName;
        WorkTime = workTime;
        StandbyTime = standbyTime;
        DownTime = downTime;
        UniqueID = uniqueID;
    }

    /**
     * Same as the full constructor minus the unique id, which starts empty and can be supplied
     * later through setUniqueID.
     */
    public EquipmentTime(String dailyDiaryID,
                         String projectID,
                         String diaryDate,
                         String equipmentID,
                         String equipmentName,
                         String operatorID,
                         String operatorName,
                         String costCodeID,
                         String costCodeName,
                         Double workTime,
                         Double standbyTime,
                         Double downTime)
    {
        DailyDiaryID = dailyDiaryID;
        ProjectID = projectID;
        DiaryDate = diaryDate;
        EquipmentID = equipmentID;
        EquipmentName = equipmentName;
        OperatorID = operatorID;
        OperatorName = operatorName;
        CostCodeID = costCodeID;
        CostCodeName = costCodeName;
        WorkTime = workTime;
        StandbyTime = standbyTime;
        DownTime = downTime;
        UniqueID = "";
    }

    /**
     * Getters and setters are package-private, so only classes in this package can read or change
     * a record.
     */
    String getDailyDiaryID() {
        return DailyDiaryID;
    }

    String getProjectID() {
        return ProjectID;
    }

    String getDiaryDate() {
        return DiaryDate;
    }

    String getEquipmentID() {
        return EquipmentID;
    }

    String getEquipmentName() {
        return EquipmentName;
    }

    String getOperatorID() {
        return OperatorID;
    }

    String getOperatorName() {
        return OperatorName;
    }

    String getCostCodeID() {
        return CostCodeID;
    }

    String getCostCodeName() {
        return CostCodeName;
    }

    Double getWorkTime() {
        return WorkTime;
    }

    Double getStandbyTime() {
        return StandbyTime;
    }

    Double getDownTime() {
        return DownTime;
    }

    String getUniqueID() {
        return UniqueID;
    }

    void setDailyDiaryID(String dailyDiaryID) {
        DailyDiaryID = dailyDiaryID;
    }

    void setProjectID(String projectID) {
        ProjectID = projectID;
    }

    void setDiaryDate(String diaryDate) {
        DiaryDate = diaryDate;
    }

    void setEquipmentID(String equipmentID) {
        EquipmentID = equipmentID;
    }

    void setEquipmentName(String equipmentName) {
        EquipmentName = equipmentName;
    }

    void setOperatorID(String operatorID) {
        OperatorID = operatorID;
    }

    void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    void setCostCodeID(String costCodeID) {
        CostCodeID = costCodeID;
    }

    void setCostCodeName(String costCodeName) {
        CostCodeName = costCodeName;
    }

    void setWorkTime(Double workTime) {
        WorkTime = workTime;
    }

    void setStandbyTime(Double standbyTime) {
        StandbyTime = standbyTime;
    }

    void setDownTime(Double downTime) {
        DownTime = downTime;
    }

    void setUniqueID(String uniqueID)
    {
        UniqueID = uniqueID;
    }

    /**
     * Builds a one-line dump with string fields in single quotes and hour values unquoted, for
     * example WorkTime=8.0 for eight hours.
     */
    @Override
    public String toString() {
        return "EquipmentTime{" +
                "DailyDiaryID='" + DailyDiaryID + '\'' +
                ", ProjectID='" + ProjectID + '\'' +
                ", DiaryDate='" + DiaryDate + '\'' +
                ", EquipmentID='" + EquipmentID + '\'' +
                ", EquipmentName='" + EquipmentName + '\'' +
                ", OperatorID='" + OperatorID + '\'' +
                ", OperatorName='" + OperatorName + '\'' +
                ", CostCodeID='" + CostCodeID + '\'' +
                ", CostCodeName='" + CostCodeName + '\'' +
                ", WorkTime=" + WorkTime +
                ", StandbyTime=" + StandbyTime +
                ", DownTime=" + DownTime +
                ", UniqueID='" + UniqueID + '\'' +
                '}';
    }
}
