/*
 * Validates and stores data source records whose JDBC settings live in generic attribute fields.
 * saveDataSource first calls checkDataSource. That check rejects a code or name already used
 * within the same tenant, then opens and closes a test connection with the given settings and
 * turns known failures into BusinessException messages. Only after the check does saveDataSource
 * update by id or insert. The remaining methods pass queries straight to DataSourceDao.
 */
package td.enterprise.dmp.meta.service.phy;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.dao.phy.DataSourceDao;
import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.page.phy.DataSourcePage;

@Service("dataSourceService")
@Transactional(
        value="metaTransactionManager",
        readOnly=false,
        propagation=Propagation.REQUIRED,
        rollbackFor=Throwable.class
)
public class DataSourceService extends BaseService<DataSource>  {
	public static final Logger logger = Logger.getLogger(DataSourceService.class);
	
	@Autowired
	private DataSourceDao dao;

	@Override
	public DataSourceDao getDao() {
		return dao;
	}

	public DataSource queryByDataSource(DataSource dataSource){
		return dao.queryByDataSource(dataSource);
	}

	public List<DataSource> queryByCollectionList(DataSourcePage dataSourcePage) {
		return dao.queryByCollectionList(dataSourcePage);
	}

	public int queryByCount(DataSourcePage dataSourcePage) {
		return dao.queryByCount(dataSourcePage);
	}

	public List<DataSource> queryByCodeTenantId(String code, String tenantId) {
		return dao.queryByCodeTenantId(code, tenantId);
	}

    /**
     * A non-null id means an update and a null id means an insert; the same object is returned
     * either way.
     */
    public DataSource saveDataSource(DataSource dataSource) {
		// Validation runs before any write, so a duplicate or an unreachable database throws and
		// neither the update nor the insert happens.
		checkDataSource(dataSource);
		
		if (dataSource.getId() != null) {
			dao.updateByPrimaryKeySelective(dataSource);
		} else {
			dao.insert(dataSource);
		}
		return dataSource;
	}

	/**
	 * Returns the argument unchanged when every check passes; each failure is thrown as a
	 * BusinessException.
	 */
	public DataSource checkDataSource(DataSource dataSource) {
		DataSourcePage page = new DataSourcePage();
		page.setTenantId(dataSource.getTenantId());
		page.setCode(dataSource.getCode());
		// Paging is turned off so each lookup returns every match rather than one page.
		page.getPager().setPageEnabled(false);
		List<DataSource> dataSourceByCode = this.dao.queryByList(page);
		// Clearing the code before setting the name keeps the second lookup from also filtering by
		// code, so it finds records with this tenant and name whatever their code.
		page.setCode(null);
		page.setName(dataSource.getName());
		List<DataSource> dataSourceByName = this.dao.queryByList(page);
		// On update, the record being saved can come back from its own lookups, so a match only
		// counts when its id differs and its code or name is exactly equal. For example, saving id
		// 5 with code "x" passes when only id 5 has "x", and fails when id 7 also has it.
		if (dataSource.getId() != null) {
			for (DataSource ds : dataSourceByCode) {
				if ((!Objects.equals(ds.getId(), dataSource.getId())) && (ds.getCode().equals(dataSource.getCode()))) {
					throw new BusinessException("数据源编码已存在，请修改");
				}
			}
			for (DataSource ds : dataSourceByName) {
				if ((!Objects.equals(ds.getId(), dataSource.getId())) && (ds.getName().equals(dataSource.getName()))) {
					throw new BusinessException("数据源名称已存在，请修改");
				}
			}
		} else {
			// On insert any match at all is a conflict; the name is checked before the code here,
			// the reverse of the update branch.
			if ((dataSourceByName != null) && (dataSourceByName.size() > 0)) {
				throw new BusinessException("数据源名称已存在，请修改。");
			}
			if ((dataSourceByCode != null) && (dataSourceByCode.size() > 0)) {
				throw new BusinessException("数据源编码已存在，请修改。");
			}
		}

		// attr1 is the JDBC URL, attr2 the driver class, attr3 the user name and attr4 the
		// password; a connection is opened and closed at once only to prove these work before the
		// record is saved.
		try {
			DriverManagerDataSource driverDataSource = new DriverManagerDataSource();
			driverDataSource.setDriverClassName(dataSource.getAttr2());
			driverDataSource.setUrl(dataSource.getAttr1());
			driverDataSource.setUsername(dataSource.getAttr3());
			driverDataSource.setPassword(dataSource.getAttr4());
			driverDataSource.getConnection().close();
		} catch (Exception e) {
			logger.error("数据连接失败", e);
			// The failure is classified by substrings of the exception message, tested in this
			// order: driver load, connection, no suitable driver, access denied; any other message
			// gets the general failure text.
			if (e.getMessage().contains("Could not load JDBC driver")) {
				throw new BusinessException("JDBC驱动配置不正确。");
			}
			if (e.getMessage().contains("Could not get JDBC Connection")) {
				throw new BusinessException("连接数据库失败，请检查“JDBC URL”、“数据库用户名”、“数据库用户密码”。");
			}
			if (e.getMessage().contains("No suitable driver found")) {
				throw new BusinessException("JDBC URL配置不正确。");
			}
			if (e.getMessage().contains("Access denied for user")) {
				throw new BusinessException("数据库用户名或密码配置不正确。");
			}
			throw new BusinessException("数据连接失败");
		}

		return dataSource;
	}
}
