// Stand-in for the platform (kd.bos): an encrypter of texts.
package kd.bos.encrypt;

public interface Encrypter {

    String encrypt(String text);
}
