/*
 * Data holder for a branch with three phone lists that must stay the same length. Nothing here
 * enforces that, so whoever fills the lists has to add to all three together.
 */
package com.pellelix.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * Una sucursal de una empresa. phones, phonesType y phonesFreeCall son listas paralelas: el
 * indice i de cada una es del mismo telefono. Empiezan vacias, asi una sucursal sin telefonos
 * da una lista vacia.
 */
public class Branch {

	private String comercialName;
	private String name;
	private String address;
	private List<String> phones = new ArrayList<String>();
	private List<String> phonesType = new ArrayList<String>();
	private List<String> phonesFreeCall = new ArrayList<String>();

	public String getComercialName() {
		return comercialName;
	}
	public void setComercialName(String comercialName) {
		this.comercialName = comercialName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Returns the branch's own list, not a copy, so adding to the returned list changes the
	 * branch.
	 */
	public List<String> getPhones() {
		return phones;
	}
	/**
	 * Replaces the list reference; passing null makes getPhones return null instead of the empty
	 * default.
	 */
	public void setPhones(List<String> phones) {
		this.phones = phones;
	}
	public List<String> getPhonesType() {
		return phonesType;
	}
	public void setPhonesType(List<String> phonesType) {
		this.phonesType = phonesType;
	}
	public List<String> getPhonesFreeCall() {
		return phonesFreeCall;
	}
	public void setPhonesFreeCall(List<String> phonesFreeCall) {
		this.phonesFreeCall = phonesFreeCall;
	}
}
