/*
 * A purchasable item's id, name and description; consumable unless IsConsumable is set false.
 */
package com.brineria.channel_pujia8.data;

public class Product {
	public String PurchaseID;
	public String Name;
	public String Desc;
	public boolean IsConsumable = true;
}
