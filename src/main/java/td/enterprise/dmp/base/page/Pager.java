/*
 * Paging state for list queries: page number, page size, row count and sort flag, with paging on,
 * page 1, size 10 and descending order by default.
 */
package td.enterprise.dmp.base.page;

/**
 * 分页信息：默认分页开启、按 id 倒序；orderDirection 为 false 时按 id 正序
 */
public class Pager {

	private boolean pageEnabled = true;
	private int currentPage = 1;
	private int pageSize = 10;
	private int rowCount;
	private boolean orderDirection = true;

	public boolean isPageEnabled() {
		return pageEnabled;
	}

	public void setPageEnabled(boolean pageEnabled) {
		this.pageEnabled = pageEnabled;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public boolean isOrderDirection() {
		return orderDirection;
	}

	public void setOrderDirection(boolean orderDirection) {
		this.orderDirection = orderDirection;
	}

	/**
	 * 当前页第一行的偏移量，供 limit 使用
	 */
	public int getPageStart() {
		// Pages count from 1: page 3 of size 10 starts at (3 - 1) * 10 = 20 and page 1 at 0; page
		// 0 would give -10.
		return (currentPage - 1) * pageSize;
	}
}
