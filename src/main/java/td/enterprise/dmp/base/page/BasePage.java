/*
 * Query-criteria base; every instance starts with its own default Pager, replaceable through
 * setPager.
 */
package td.enterprise.dmp.base.page;

/**
 * 查询条件基类，持有分页信息
 */
public class BasePage {

	private Pager pager = new Pager();

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}
}
