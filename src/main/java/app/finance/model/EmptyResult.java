/*
 * Subclass of BaseModel that adds no fields or parsing of its own.
 */
package app.finance.model;

import app.ui.BaseModel;

public class EmptyResult extends BaseModel {

	
	public EmptyResult() {
		
	}
	
}
