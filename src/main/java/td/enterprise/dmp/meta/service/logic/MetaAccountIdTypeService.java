/*
 * Manages account ID type records for a tenant: lookups and deletes pass straight to the DAO,
 * batch inserts go through a JDBC template with plain SQL, and single saves run a uniqueness check
 * first. getDao hands the DAO to BaseService for its generic operations. All public methods run
 * under the class-level transaction on the meta transaction manager, which rolls back on any
 * Throwable, so a BusinessException from the check undoes the surrounding work. saveMetaAccIdType
 * calls the check before the insert, since the check reads existing rows for the same tenant.
 */
package td.enterprise.dmp.meta.service.logic;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.apache.ibatis.annotations.Param;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.dao.logic.MetaAccountIdTypeDao;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.page.logic.MetaAccountIdTypePage;

/**
 * @ClassName: MetaAccountIdTypeService
 * @Description: 账户类型服务
 */
@Service("metaAccountIdTypeService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaAccountIdTypeService extends BaseService<MetaAccountIdType> {

	public static final Logger logger = Logger.getLogger(MetaAccountIdTypeService.class);

	@Autowired
	private MetaAccountIdTypeDao dao;

	/**
	 * Used only by the batch insert, which writes rows with direct SQL instead of going through
	 * the DAO.
	 */
	@Autowired
	private JdbcTemplate metaJdbcTemplate;

	@Override
	public MetaAccountIdTypeDao getDao() {
		return dao;
	}

	/**
	 * @Title: queryByMetaAccountIdType
	 * @Description: 查账户类型
	 * @param metaAccountIdType
	 * @return
	 */
	public List<MetaAccountIdType> queryByMetaAccountIdType(MetaAccountIdType metaAccountIdType) {
		return dao.queryByMetaAccountIdType(metaAccountIdType);
	}

	/**
	 * 批量新增
	 * 
	 * @param metaAccountIdTypeList
	 * @return
	 */
	public List<MetaAccountIdType> batchSaveMetaAccountIdType(final List<MetaAccountIdType> metaAccountIdTypeList) {
		// Binds one row per list element, element i filling the six placeholders in column order;
		// getBatchSize returns the list size, so setValues is called with i from 0 to size minus
		// one. The list is returned as passed, this method sets no ids on its elements, and no
		// uniqueness check runs here, unlike saveMetaAccIdType.
		metaJdbcTemplate.batchUpdate(
				"INSERT INTO TD_META_ACCOUNT_ID_TYPE (name, code, description, creator, create_by,tenant_id)" + "VALUES"
						+ "(?,?,?,?,?,?)",
				new BatchPreparedStatementSetter() {
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						ps.setString(1, metaAccountIdTypeList.get(i).getName());
						ps.setString(2, metaAccountIdTypeList.get(i).getCode());
						ps.setString(3, metaAccountIdTypeList.get(i).getDescription());
						ps.setString(4, metaAccountIdTypeList.get(i).getCreator());
						ps.setString(5, metaAccountIdTypeList.get(i).getCreateBy());
						ps.setString(6, metaAccountIdTypeList.get(i).getTenantId());
					}

					public int getBatchSize() {
						return metaAccountIdTypeList.size();
					}
				});
		return metaAccountIdTypeList;
	}

	/**
	 * 根据编码和商家id删除账户类型
	 * 
	 * @param code
	 * @param tenantId
	 * @return
	 */
	public int deleteByCode(@Param("code") String code, @Param("tenantId") String tenantId) {
		return dao.deleteByCode(code, tenantId);
	}

	/**
	 * 根据商家id获取账户类型
	 * 
	 * @param tenantId
	 * @return
	 */
	public List<MetaAccountIdType> queryByTenantId(String tenantId) {
		return dao.queryByTenantId(tenantId);
	}

	/**
	 * @Title: getCrossScreenAccount
	 * @Description: 获取编码为account_id的账户类型，不存在时返回null
	 * @param tenantId
	 * @return MetaAccountIdType
	 */
	public MetaAccountIdType getCrossScreenAccount(String tenantId) {
		// Scans the tenant's account types in the order the DAO returns them and returns the first
		// whose code is exactly account_id; null means none matched.
		List<MetaAccountIdType> metaAccounts = queryByTenantId(tenantId);
		for (MetaAccountIdType metaAccountIdType : metaAccounts) {
			if (metaAccountIdType.getCode().equals("account_id")) {
				return metaAccountIdType;
			}
		}
		return null;
	}

	/**
	 * 根据code、tenantId 获取账户类型
	 * 
	 * @param code
	 * @param tenantId
	 * @return
	 */
	public MetaAccountIdType queryByCode(String code, String tenantId) {
		return dao.queryByCode(code, tenantId);
	}

	/**
	 * @param metaAccountIdType
	 * @return MetaAccountIdType
	 * @Title: saveMetaAccIdType
	 * @Description: 保存
	 */
	public MetaAccountIdType saveMetaAccIdType(MetaAccountIdType metaAccountIdType) {

		// Validation runs for both new and existing records; when an id is already set, only the
		// check runs and the object is returned without any write.
		checkMetaAccountIdType(metaAccountIdType);
		if (metaAccountIdType.getId() == null) {
			dao.insert(metaAccountIdType);
		}
		return metaAccountIdType;
	}

	/**
	 * @Title: checkMetaAccountIdType
	 * @Description: 数据验证
	 * @param metaAccountIdType
	 *            void
	 */
	private void checkMetaAccountIdType(MetaAccountIdType metaAccountIdType) {
		MetaAccountIdTypePage page = new MetaAccountIdTypePage();
		page.setTenantId(metaAccountIdType.getTenantId());
		page.setCode(metaAccountIdType.getCode());
		// Paging is off so the duplicate scan sees every matching row, not just the first page.
		page.getPager().setPageEnabled(false);
		final List<MetaAccountIdType> metaAccountIdTypesByCode = dao.queryByList(page); // 根据code判重
		// Clears the code and reuses the same page object, so the second query looks up by tenant
		// and name without also being filtered by the code.
		page.setCode(null);
		page.setName(metaAccountIdType.getName());
		final List<MetaAccountIdType> metaAccountIdTypesByName = dao.queryByList(page); // 根据name判重
		// With an id set, the record's own row is skipped and only a row whose code or name is
		// exactly equal counts. For example, updating id 5 with code abc, where the query returns
		// ids 5 and 7 both coded abc, skips id 5 and throws on id 7.
		if (metaAccountIdType.getId() != null) {
			for (MetaAccountIdType metaAcc : metaAccountIdTypesByCode) {
				if (Objects.equals(metaAcc.getId(), metaAccountIdType.getId())) {
					continue;
				}
				if (!metaAcc.getCode().equals(metaAccountIdType.getCode())) {
					continue;
				}
				throw new BusinessException("账户类型编码已存在，请修改");
			}
			for (MetaAccountIdType metaAcc : metaAccountIdTypesByName) {
				if (Objects.equals(metaAcc.getId(), metaAccountIdType.getId())) {
					continue;
				}
				if (!metaAcc.getName().equals(metaAccountIdType.getName())) {
					continue;
				}
				throw new BusinessException("账户类型名称已存在，请修改");
			}
		} else {
			// A new record clashes with any returned row. The code check comes first, so when both
			// code and name clash, the code message is the one thrown.
			if (metaAccountIdTypesByCode != null && metaAccountIdTypesByCode.size() > 0) {
				throw new BusinessException("账户类型编码已存在，请修改");
			}
			if (metaAccountIdTypesByName != null && metaAccountIdTypesByName.size() > 0) {
				throw new BusinessException("账户类型名称已存在，请修改");
			}
		}
	}
}
