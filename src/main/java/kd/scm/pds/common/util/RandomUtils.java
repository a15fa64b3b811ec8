/*
 * Random helpers backed by a new SecureRandom per call: they pick a random subset of a set, and
 * generate numeric codes of fixed length that are not already in a given set.
 */
package kd.scm.pds.common.util;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * 随机方法
 */
public class RandomUtils {

	/**
	 * 获取安全随机数生成器
	 * 
	 * @return
	 */
	public static SecureRandom getRandom() {
		return new SecureRandom();
	}

	/**
	 * Returns 0 to max-1; max must be positive or nextInt throws IllegalArgumentException.
	 */
	public static int getRandomInt(int max, SecureRandom random) {
		return random.nextInt(max);
	}

	/**
	 * Walks the iteration order up to a random index; an empty set makes getRandomInt throw.
	 */
	private static <E> E getRandomElement(Set<E> set, SecureRandom random) {
		int rn = getRandomInt(set.size(), random);
		int i = 0;
		for (E e : set) {
			if (i == rn) {
				return e;
			}
			i++;
		}
		return null;
	}

	/**
	 * 抽取件
	 * 
	 * @param set
	 *            对象数组
	 * @param count
	 *            抽取数
	 * @return
	 */
	public static <E> Set<E> getRandomElement(Set<E> set, int count) {
		// When count is zero or not smaller than the set's size, the same set instance is
		// returned. Otherwise random picks repeat until count distinct elements are collected.
		if (count == 0) {
			return set;
		}
		if (set.size() <= count) {
			return set;
		}
		Set<E> newSet = new HashSet<>(16);
		SecureRandom random = getRandom();
		while (newSet.size() < count) {
			newSet.add(getRandomElement(set, random));
		}
		return newSet;
	}

	/**
	 * 生成N位不重复的安全编码
	 * 
	 * @param codeLength
	 *            长度
	 * @param existCodeSet
	 *            已存在的编码集合
	 * @return
	 */
	public static String generateRandomCode(int codeLength, Set<String> existCodeSet) {
		// For codeLength 3, min is 100 and max is 1000, so draws run from 0 to 1000. Only 3-digit
		// values not already present are accepted, and each accepted code is added to
		// existCodeSet. A codeLength of 10 or more makes parseInt throw NumberFormatException.
		if (codeLength <= 0) {
			codeLength = 6;
		}
		StringBuilder sb = new StringBuilder();
		sb.append('1');
		for (int i = 0; i < (codeLength - 1); i++) {
			sb.append('0');
		}
		int min = Integer.parseInt(sb.toString());
		int max = Integer.parseInt(sb.append('0').toString());
		SecureRandom random = getRandom();
		String newCode;
		/* 如果当次生成的验证码长度不符或有重复，重新生成 */
		do {
			newCode = String.valueOf(getRandomInt((max - min + min + 1), random));
		} while (newCode.length() != codeLength || !existCodeSet.add(newCode));
		return newCode;
	}

}
