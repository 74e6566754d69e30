/*
 * Pairs one page of results, held as the list itself, with the page metadata the server reports,
 * and derives next-page navigation from pageIndex and pageCount.
 */
package io.brabevel.cashier.api;

import java.util.ArrayList;

/**
 * Filled by PageParser; the counters stay 0 until it sets them.
 */
public final class PageList<T> extends ArrayList<T> {	

	private int pageIndex;
	private int pageSize;
	private int pageCount;
	private int totalCount;
	/**
	 * An extra aggregate from the reply, kept as raw JSON text; it is null when the reply had no
	 * totalFee.
	 */
	private String totalExt;
	
	public PageList() {
        super(20);// 20为默认容量
    }	
	
	/**
	 * True while the current page is below the page count: pageIndex 2 with pageCount 3 gives
	 * true, and 3 with 3 gives false.
	 */
	public boolean hasNexPage() {
		return this.pageIndex < this.pageCount;
	}

	/**
	 * Returns pageIndex + 1 when another page exists, else -1; with pageIndex 2 and pageCount 3
	 * the result is 3.
	 */
	public long getNextPage() {
		return hasNexPage() ? this.pageIndex + 1 : -1;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}	

	public String getTotalExt() {
		return totalExt;
	}

	public void setTotalExt(String totalExt) {
		this.totalExt = totalExt;
	}

	/**
	 * Copies the metadata, without the items, into a Pageable tied to this list.
	 */
	public Pageable getPageable(){
		Pageable pageable = new Pageable();
		pageable.setPageIndex(this.pageIndex);
		pageable.setPageSize(this.pageSize);
		pageable.setPageCount(this.pageCount);
		pageable.setTotalCount(this.totalCount);
		pageable.setTotalExt(this.totalExt);
		return pageable;
	}
	
	/**
	 * An inner class, so each instance needs an enclosing PageList; it has only setters.
	 */
	public class Pageable{
		private int pageIndex;
		private int pageSize;
		private int pageCount;
		private int totalCount;
		private String totalExt;
		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}		
		public void setTotalExt(String totalExt) {
			this.totalExt = totalExt;
		}
	}
}
