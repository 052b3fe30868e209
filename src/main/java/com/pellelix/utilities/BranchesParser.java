/*
 * SAX handler that turns "advertise" elements into Branch objects. Each advertise start creates a
 * Branch, and nested address, phones and phone elements fill it. The matching end tags add the
 * phone lists and then the branch to branchList. Elements must nest in that order, because each
 * handler works on the Branch or phone lists opened before it.
 */
package com.pellelix.utilities;

import com.pellelix.pojos.Branch;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BranchesParser extends DefaultHandler {

	private ArrayList<Branch> branchList;
	private Branch tempBranch;
	private List<String> phones;
	private List<String> phonesType;
	private List<String> phonesFreeCall;
	
	public BranchesParser(){
		
	}

	@Override
	public void startDocument() throws SAXException {
		this.branchList = new ArrayList<Branch>();
	}

	@Override
	public void endDocument() throws SAXException {
	}


	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		// The attributes read here must exist: getValue returns null for a missing attribute, and
		// toString is then called on it.
		if (localName.equals("advertise")){
			/**
			 * Comienzo de una nueva sucursal: se crea con su nombre;
			 * si el nombre es "-" se usa el nombre comercial
			 */
			this.tempBranch = new Branch();
			this.tempBranch.setComercialName(attributes.getValue("commercialName"));
			// A name of "-" is replaced by the commercial name, so such a branch shows its
			// commercial name as its title.
			if(!attributes.getValue("name").toString().equals("-"))
				this.tempBranch.setName(attributes.getValue("name").toString());
			else
				this.tempBranch.setName(attributes.getValue("commercialName").toString());
		} else if (localName.equals("address")){
			this.tempBranch.setAddress(attributes.getValue("street").toString());
		} else if (localName.equals("phones")){
			// Three parallel lists are created, and a phone's number, type name and free-call flag
			// share the same index in them.
			phones = new ArrayList<String>();
			phonesType = new ArrayList<String>();
			phonesFreeCall = new ArrayList<String>();
		} else if (localName.equals("phone")){
			this.phones.add(attributes.getValue("number").toString());
			this.phonesType.add(attributes.getValue("typename").toString());
			this.phonesFreeCall.add(attributes.getValue("freecall").toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("phones")){
			// The lists are attached only when phones closes, so a phone element outside phones
			// has no list to go into.
			tempBranch.setPhones(phones);
			tempBranch.setPhonesType(phonesType);
			tempBranch.setPhonesFreeCall(phonesFreeCall);
		}
		if (localName.equals("advertise")){
			branchList.add(tempBranch);
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) {
	}

	/**
	 * startDocument replaces branchList, so a list set here before parsing is discarded.
	 */
	public void setListBranch(ArrayList<Branch> listBranch){
		this.branchList = listBranch;
	}

	public ArrayList<Branch> getListBranch(){
		return this.branchList;
	}
}
