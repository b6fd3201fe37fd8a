// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

/**
 * The traditional Unix crypt(3) password hash (DES-based): the first eight characters of the
 * password (7 bits each) are the DES key, a zero block is encrypted 25 times with the expansion
 * perturbed by the two salt characters, and the result is the salt followed by 11 characters of
 * [./0-9A-Za-z].
 */
public class UnixCrypt {
	private static final String ALPHABET = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final int[] IP = { 58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20,
			12, 4, 62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33,
			25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3, 61, 53, 45, 37, 29, 21, 13, 5, 63, 55,
			47, 39, 31, 23, 15, 7 };

	private static final int[] FP = { 40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23,
			63, 31, 38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29, 36, 4, 44, 12,
			52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27, 34, 2, 42, 10, 50, 18, 58, 26, 33, 1,
			41, 9, 49, 17, 57, 25 };

	private static final int[] E = { 32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12,
			13, 12, 13, 14, 15, 16, 17, 16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25,
			26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };

	private static final int[] P = { 16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31,
			10, 2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };

	private static final int[] PC1 = { 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
			10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7,
			62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

	private static final int[] PC2 = { 14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12,
			4, 26, 8, 16, 7, 27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44,
			49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

	private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

	private static final int[][] S = {
			{ 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1,
					10, 6, 12, 11, 9, 5, 3, 8, 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5,
					0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
			{ 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14,
					12, 0, 1, 10, 6, 9, 11, 5, 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2,
					15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
			{ 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2,
					8, 5, 14, 12, 11, 15, 1, 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
					1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
			{ 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4,
					7, 2, 12, 1, 10, 14, 9, 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
					3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
			{ 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1,
					5, 0, 15, 10, 3, 9, 8, 6, 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
					11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
			{ 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6,
					1, 13, 14, 0, 11, 3, 8, 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
					4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
			{ 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10,
					14, 3, 5, 12, 2, 15, 8, 6, 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
					6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
			{ 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4,
					12, 5, 6, 11, 0, 14, 9, 2, 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
					2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };

	/**
	 * The hash of the password with the salt (its first two characters; a shorter salt is padded
	 * with '.').
	 */
	public static String crypt(String salt, String original) {
		String saltChars = ((salt == null ? "" : salt) + "..").substring(0, 2);
		int[] e = E.clone();
		for (int i = 0; i < 2; i++) {
			int value = saltValue(saltChars.charAt(i));
			for (int j = 0; j < 6; j++) {
				if (((value >> j) & 1) != 0) {
					int swap = e[6 * i + j];
					e[6 * i + j] = e[6 * i + j + 24];
					e[6 * i + j + 24] = swap;
				}
			}
		}
		int[] key = new int[64];
		for (int i = 0; i < 8 && i < original.length(); i++) {
			int c = original.charAt(i) & 0x7f;
			for (int j = 0; j < 7; j++) {
				key[8 * i + j] = (c >> (6 - j)) & 1;
			}
		}
		int[][] subkeys = subkeys(key);
		int[] block = new int[64];
		for (int round = 0; round < 25; round++) {
			block = encrypt(block, subkeys, e);
		}
		StringBuilder result = new StringBuilder(saltChars);
		for (int i = 0; i < 11; i++) {
			int c = 0;
			for (int j = 0; j < 6; j++) {
				int bit = 6 * i + j;
				c = (c << 1) | (bit < 64 ? block[bit] : 0);
			}
			result.append(ALPHABET.charAt(c));
		}
		return result.toString();
	}

	private static int[] encrypt(int[] input, int[][] subkeys, int[] e) {
		int[] lr = permute(input, IP);
		int[] l = new int[32];
		int[] r = new int[32];
		System.arraycopy(lr, 0, l, 0, 32);
		System.arraycopy(lr, 32, r, 0, 32);
		for (int round = 0; round < 16; round++) {
			int[] expanded = permute(r, e);
			int[] sOut = new int[32];
			for (int box = 0; box < 8; box++) {
				int[] six = new int[6];
				for (int k = 0; k < 6; k++) {
					six[k] = expanded[6 * box + k] ^ subkeys[round][6 * box + k];
				}
				int row = (six[0] << 1) | six[5];
				int column = (six[1] << 3) | (six[2] << 2) | (six[3] << 1) | six[4];
				int value = S[box][16 * row + column];
				for (int k = 0; k < 4; k++) {
					sOut[4 * box + k] = (value >> (3 - k)) & 1;
				}
			}
			int[] f = permute(sOut, P);
			int[] newR = new int[32];
			for (int k = 0; k < 32; k++) {
				newR[k] = l[k] ^ f[k];
			}
			l = r;
			r = newR;
		}
		int[] rl = new int[64];
		System.arraycopy(r, 0, rl, 0, 32);
		System.arraycopy(l, 0, rl, 32, 32);
		return permute(rl, FP);
	}

	private static int[] permute(int[] input, int[] table) {
		int[] output = new int[table.length];
		for (int i = 0; i < table.length; i++) {
			output[i] = input[table[i] - 1];
		}
		return output;
	}

	private static int saltValue(char c) {
		int value = c >= 'a' ? c - 59 : c >= 'A' ? c - 53 : c - '.';
		return value & 0x3f;
	}

	private static int[][] subkeys(int[] key) {
		int[] cd = permute(key, PC1);
		int[][] subkeys = new int[16][];
		for (int round = 0; round < 16; round++) {
			for (int shift = 0; shift < SHIFTS[round]; shift++) {
				int c0 = cd[0];
				System.arraycopy(cd, 1, cd, 0, 27);
				cd[27] = c0;
				int d0 = cd[28];
				System.arraycopy(cd, 29, cd, 28, 27);
				cd[55] = d0;
			}
			subkeys[round] = permute(cd, PC2);
		}
		return subkeys;
	}
}
