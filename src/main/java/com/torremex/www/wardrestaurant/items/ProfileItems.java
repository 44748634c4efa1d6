/*
 * Declares an item type that has no fields or methods.
 */
package com.torremex.www.wardrestaurant.items;

public class ProfileItems {
}
