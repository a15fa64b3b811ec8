// Stand-in for the platform (kd.bos): the user service handed to permission filters.
package kd.bos.servicehelper.user;

public class UserService {
}
