/*
 * Plain holder of an account's first and last name, email and picture.
 */
package com.ixnonia.android.rider.uber.account;

public class Account {
  public String firstName;
  public String lastName;
  public String email;
  public String picture;
}
