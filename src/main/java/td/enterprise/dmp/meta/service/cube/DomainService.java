/*
 * Spring service that looks up Domain records by their domain string in the meta transaction, with
 * generic CRUD from BaseService through getDao.
 */
package td.enterprise.dmp.meta.service.cube;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.DomainDao;
import td.enterprise.dmp.meta.entity.cube.Domain;

@Service("domainService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class DomainService extends BaseService<Domain> {

	public final static Logger logger = Logger.getLogger(DomainService.class);

	@Autowired
	private DomainDao dao;

	@Override
	public DomainDao getDao() {
		return this.dao;
	}

	public Domain findByDomain(String domain) {
		return this.dao.findByDomain(domain);
	}

	/**
	 * Turns a domain string into its id. It reads getId() on the lookup result without a null
	 * check, so the domain must exist, or the call fails with NullPointerException.
	 */
	public Integer checkDomain(String domain) {
		Domain d = this.findByDomain(domain);
		return d.getId();
	}
}
