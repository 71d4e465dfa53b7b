/*
 * Holds one attribute-level link inside a relationship, carrying each referenced element as both
 * an integer id and a string code so callers can use either form. The getters and setters only
 * store and return fields, with no validation, defaults or syncing between related fields.
 * toMapForMetaCrowdModel exposes a narrow view of the record: the relationship code and the source
 * and target attribute codes, keyed by field name.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 记录关系中多个属性的关联关系明细
 */
public class MetaObjectRelationshipDetail extends BaseEntity {
    /**
     * Identifier of this detail record; no constructor or setter assigns it by default, so it
     * stays null until a caller sets it.
     */
    private Integer id;
    /**
     * The id and the code of the owning relationship are independent fields. Setting one never
     * updates the other, so callers must keep the pair consistent themselves; the same holds for
     * every id/code pair below.
     */
    private Integer relationshipId;
    private String relationshipCode;
    /**
     * Source and target attribute of the direct link. Only their codes, not their ids, are copied
     * by toMapForMetaCrowdModel.
     */
    private Integer sourceAttributeId;
    private String sourceAttributeCode;
    private Integer targetAttributeId;
    private String targetAttributeCode;
    /**
     * Intermediate table and one of its attributes, stored as plain values next to the direct
     * source/target pair. None of these rel* fields is included in the map conversion.
     */
    private Integer relTableId;
    private String relTableCode;
    private Integer relTableSourceAttributeId;
    private String relTableSourceAttributeCode;
    /**
     * Related object with both a source and a target attribute, each kept as an id plus a code.
     */
    private Integer relObjectId;
    private String relObjectCode;
    private Integer relObjectSourceAttributeId;
    private String relObjectSourceAttributeCode;
    private Integer relObjectTargetAttributeId;
    private String relObjectTargetAttributeCode;
    /**
     * Free-text description followed by audit fields. creator and createBy are separate strings,
     * and the class sets neither.
     */
    private String description;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Dates are stored and returned by reference, so mutating a Date after passing it to a setter
     * or reading it from a getter changes this entity's value too.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * Unlike the other identifiers, the tenant is a String rather than an Integer.
     */
    private String tenantId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(Integer relationshipId) {
        this.relationshipId = relationshipId;
    }

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public Integer getSourceAttributeId() {
        return sourceAttributeId;
    }

    public void setSourceAttributeId(Integer sourceAttributeId) {
        this.sourceAttributeId = sourceAttributeId;
    }

    public String getSourceAttributeCode() {
        return sourceAttributeCode;
    }

    public void setSourceAttributeCode(String sourceAttributeCode) {
        this.sourceAttributeCode = sourceAttributeCode;
    }

    public Integer getTargetAttributeId() {
        return targetAttributeId;
    }

    public void setTargetAttributeId(Integer targetAttributeId) {
        this.targetAttributeId = targetAttributeId;
    }

    public String getTargetAttributeCode() {
        return targetAttributeCode;
    }

    public void setTargetAttributeCode(String targetAttributeCode) {
        this.targetAttributeCode = targetAttributeCode;
    }

    public Integer getRelTableId() {
        return relTableId;
    }

    public void setRelTableId(Integer relTableId) {
        this.relTableId = relTableId;
    }

    public String getRelTableCode() {
        return relTableCode;
    }

    public void setRelTableCode(String relTableCode) {
        this.relTableCode = relTableCode;
    }

    public Integer getRelTableSourceAttributeId() {
        return relTableSourceAttributeId;
    }

    public void setRelTableSourceAttributeId(Integer relTableSourceAttributeId) {
        this.relTableSourceAttributeId = relTableSourceAttributeId;
    }

    public String getRelTableSourceAttributeCode() {
        return relTableSourceAttributeCode;
    }

    public void setRelTableSourceAttributeCode(String relTableSourceAttributeCode) {
        this.relTableSourceAttributeCode = relTableSourceAttributeCode;
    }

    public Integer getRelObjectId() {
        return relObjectId;
    }

    public void setRelObjectId(Integer relObjectId) {
        this.relObjectId = relObjectId;
    }

    public String getRelObjectCode() {
        return relObjectCode;
    }

    public void setRelObjectCode(String relObjectCode) {
        this.relObjectCode = relObjectCode;
    }

    public Integer getRelObjectSourceAttributeId() {
        return relObjectSourceAttributeId;
    }

    public void setRelObjectSourceAttributeId(Integer relObjectSourceAttributeId) {
        this.relObjectSourceAttributeId = relObjectSourceAttributeId;
    }

    public String getRelObjectSourceAttributeCode() {
        return relObjectSourceAttributeCode;
    }

    public void setRelObjectSourceAttributeCode(String relObjectSourceAttributeCode) {
        this.relObjectSourceAttributeCode = relObjectSourceAttributeCode;
    }

    public Integer getRelObjectTargetAttributeId() {
        return relObjectTargetAttributeId;
    }

    public void setRelObjectTargetAttributeId(Integer relObjectTargetAttributeId) {
        this.relObjectTargetAttributeId = relObjectTargetAttributeId;
    }

    public String getRelObjectTargetAttributeCode() {
        return relObjectTargetAttributeCode;
    }

    public void setRelObjectTargetAttributeCode(String relObjectTargetAttributeCode) {
        this.relObjectTargetAttributeCode = relObjectTargetAttributeCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    
    /**
     * Builds a new HashMap on every call with exactly three keys: relationshipCode,
     * sourceAttributeCode and targetAttributeCode. HashMap accepts null values, so every key is
     * present even when its code is unset. For example, codes "r1", "a" and "b" give
     * {relationshipCode=r1, sourceAttributeCode=a, targetAttributeCode=b}. Ids and all rel* fields
     * are left out.
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
    	Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
    	metaCrowdModelMap.put("relationshipCode", this.relationshipCode);
    	metaCrowdModelMap.put("sourceAttributeCode", this.sourceAttributeCode);
    	metaCrowdModelMap.put("targetAttributeCode", this.targetAttributeCode);
    	return metaCrowdModelMap;
    }

}
