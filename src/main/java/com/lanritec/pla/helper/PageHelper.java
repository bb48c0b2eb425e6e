package com.lanritec.pla.helper;

/**
 * This Helper class is used to manage the page size and result count in a result set.
 */

public class PageHelper {

    /**
     * The default number of results per page.
     */
    private static final int DEFAULT_RESULTS_PER_PAGE = 20;

    /**
     * The default number of pages shown on a page (for navigation purpose).
     */
    private static final int DEFAULT_PAGES_PER_PAGE = 15;



    /*************************************************************************************
     * private properties
     ************************************************************************************
     */
    // cumulative total number of result in the set
    private int totalResults;
    // current page number
    private int currentPage;
    // results per page
    private int resultsPerPage;
    // pages per page
    private int pagesPerPage;
    // this attribute is used to show estimated number of rows in the log file
    private int totalEstimatedRows;

    {
        totalResults = 0;
        // Pages are numbered from 1, which getStartingPos relies on.
        currentPage = 1;
        resultsPerPage = DEFAULT_RESULTS_PER_PAGE;
        pagesPerPage = DEFAULT_PAGES_PER_PAGE;
        // -1 means no estimate has been set.
        totalEstimatedRows = -1;

    }
    /*************************************************************************************
     * END private properties
     ************************************************************************************
     */

    /*************************************************************************************
     * public methods
     ************************************************************************************
     */
    public PageHelper() {
        // empty constructor
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public int getPagesPerPage() {
        return pagesPerPage;
    }

    public void setTotalResults(int aTotalResults) {
        this.totalResults = aTotalResults;
    }

    public void setCurrentPage(int aCurrentPage) {
        this.currentPage = aCurrentPage;
    }

    public void setResultsPerPage(int aResultsPerPage) {
        this.resultsPerPage = aResultsPerPage;
    }

    public void setPagesPerPage(int aPagesPerPage) {
        this.pagesPerPage = aPagesPerPage;
    }

    public int getStartingPos() {
        // Zero-based offset with one-based pages: page 3 at 20 per page gives 40, and page 1 gives
        // 0. There is no range check, so page 0 gives -20.
        return ((currentPage - 1) * resultsPerPage);
    }

    public int getEndingPos() {
        // Inclusive end: page 3 at 20 per page gives 59. It is not clamped to totalResults.
        return getStartingPos() + resultsPerPage - 1;
    }

    public int getTotalEstimatedRows() {
        return totalEstimatedRows;
    }

    public void setTotalEstimatedRows(int aTotalEstimatedRows) {
        this.totalEstimatedRows = aTotalEstimatedRows;
    }
    /*************************************************************************************
     * END public methods
     ************************************************************************************
     */

}
