package com.dalnonix.text;

/**
 * Link spec. Data saving.
 *
 */
class LinkSpec {
	
    /**
     * Link target plus start and end offsets within text.
     */
    String url;
    int start;
    int end;
}
