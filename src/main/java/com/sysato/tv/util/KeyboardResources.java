/*
 * Holds parallel resource tables for an on-screen keyboard with a letter page and a symbol page.
 * Each page has a normal icon array and a selected icon array, and the same index in both refers
 * to the same key. The arrays are matched only by position, so any insertion or reorder must be
 * made in both arrays of a page, and for symbols also in symbolNames.
 */
package com.sysato.tv.util;

import com.sysato.tvboy.R;

public class KeyboardResources {

	/**
	 * Forty-one keys. Indices 0 to 11 hold num_change, the digits one to nine, zero and
	 * sign_change; 12 to 21 are q to p; 22 to 30 are a to l; 31 is delete; 32 to 35 are z to v; 36
	 * is alphabet_blank; 37 to 39 are b, n and m; 40 is connect.
	 */
	public static final int[] letterIcons = new int[] {
			R.drawable.num_change, R.drawable.num_one, R.drawable.num_two,
			R.drawable.num_three, R.drawable.num_four, R.drawable.num_five,
			R.drawable.num_six, R.drawable.num_seven, R.drawable.num_eight,
			R.drawable.num_nine, R.drawable.num_zero, R.drawable.sign_change,
			R.drawable.alphabet_q, R.drawable.alphabet_w,
			R.drawable.alphabet_e, R.drawable.alphabet_r,
			R.drawable.alphabet_t, R.drawable.alphabet_y,
			R.drawable.alphabet_u, R.drawable.alphabet_i,
			R.drawable.alphabet_o, R.drawable.alphabet_p,
			R.drawable.alphabet_a, R.drawable.alphabet_s,
			R.drawable.alphabet_d, R.drawable.alphabet_f,
			R.drawable.alphabet_g, R.drawable.alphabet_h,
			R.drawable.alphabet_j, R.drawable.alphabet_k,
			R.drawable.alphabet_l, R.drawable.delete, R.drawable.alphabet_z,
			R.drawable.alphabet_x, R.drawable.alphabet_c,
			R.drawable.alphabet_v, R.drawable.alphabet_blank,
			R.drawable.alphabet_b, R.drawable.alphabet_n,
			R.drawable.alphabet_m, R.drawable.connect };

	/**
	 * Thirty-nine keys; delete sits at index 31 as on the letter page, blank at 35 and connect
	 * last at 38.
	 */
	public static final int[] symbolIcons = new int[] {
			R.drawable.unchange_case, R.drawable.spot, R.drawable.dot,
			R.drawable.dash, R.drawable.sprit, R.drawable.colon,
			R.drawable.semicolon, R.drawable.question_mark,
			R.drawable.excalmatory_mark, R.drawable.tilde, R.drawable.vertical,
			R.drawable.change, R.drawable.dollor, R.drawable.euro,
			R.drawable.pound, R.drawable.yuan, R.drawable.less,
			R.drawable.more, R.drawable.and, R.drawable.etall,
			R.drawable.single_quotes, R.drawable.double_quotes,
			R.drawable.left_bracket, R.drawable.right_bracket,
			R.drawable.left_square_brackets, R.drawable.right_square_brackets,
			R.drawable.left_brace, R.drawable.right_brace,
			R.drawable.pound_sign, R.drawable.underline,
			R.drawable.backslash, R.drawable.delete, R.drawable.percent,
			R.drawable.sharp, R.drawable.asterisk, R.drawable.blank,
			R.drawable.plus, R.drawable.equal, R.drawable.connect };

	/**
	 * Same thirty-nine entries as symbolIcons in the same order, each with its _select variant.
	 */
	public static final int[] symbolIconsSelected = new int[] {
							R.drawable.unchange_case_select,
							R.drawable.spot_select,
							R.drawable.dot_select,
							R.drawable.dash_select,
							R.drawable.sprit_select,
							R.drawable.colon_select,
							R.drawable.semicolon_select,
							R.drawable.question_mark_select,
							R.drawable.excalmatory_mark_select,
							R.drawable.tilde_select,
							R.drawable.vertical_select,
							R.drawable.change_select,
							R.drawable.dollor_select,
							R.drawable.euro_select,
							R.drawable.pound_select,
							R.drawable.yuan_select,
							R.drawable.less_select,
							R.drawable.more_select,
							R.drawable.and_select,
							R.drawable.etall_select,
							R.drawable.single_quotes_select,
							R.drawable.double_quotes_select,
							R.drawable.left_bracket_select,
							R.drawable.right_bracket_select,
							R.drawable.left_square_brackets_select,
							R.drawable.right_square_brackets_select,
							R.drawable.left_brace_select,
							R.drawable.right_brace_select,
							R.drawable.pound_sign_select,
							R.drawable.underline_select,
							R.drawable.backslash_select,
							R.drawable.delete_select,
							R.drawable.percent_select,
							R.drawable.sharp_select,
							R.drawable.asterisk_select,
							R.drawable.blank_select,
							R.drawable.plus_select,
							R.drawable.equal_select,
							R.drawable.connect_select };

	/**
	 * Same forty-one entries as letterIcons in the same order, each with its _select variant, so
	 * delete is at 31 here as well.
	 */
	public static final int[] letterIconsSelected = new int[] {
							R.drawable.num_change_select,
							R.drawable.num_one_select,
							R.drawable.num_two_select,
							R.drawable.num_three_select,
							R.drawable.num_four_select,
							R.drawable.num_five_select,
							R.drawable.num_six_select,
							R.drawable.num_seven_select,
							R.drawable.num_eight_select,
							R.drawable.num_nine_select,
							R.drawable.num_zero_select,
							R.drawable.sign_change_select,
							R.drawable.alphabet_q_select,
							R.drawable.alphabet_w_select,
							R.drawable.alphabet_e_select,
							R.drawable.alphabet_r_select,
							R.drawable.alphabet_t_select,
							R.drawable.alphabet_y_select,
							R.drawable.alphabet_u_select,
							R.drawable.alphabet_i_select,
							R.drawable.alphabet_o_select,
							R.drawable.alphabet_p_select,
							R.drawable.alphabet_a_select,
							R.drawable.alphabet_s_select,
							R.drawable.alphabet_d_select,
							R.drawable.alphabet_f_select,
							R.drawable.alphabet_g_select,
							R.drawable.alphabet_h_select,
							R.drawable.alphabet_j_select,
							R.drawable.alphabet_k_select,
							R.drawable.alphabet_l_select,
							R.drawable.delete_select,
							R.drawable.alphabet_z_select,
							R.drawable.alphabet_x_select,
							R.drawable.alphabet_c_select,
							R.drawable.alphabet_v_select,
							R.drawable.alphabet_blank_select,
							R.drawable.alphabet_b_select,
							R.drawable.alphabet_n_select,
							R.drawable.alphabet_m_select,
							R.drawable.connect_select };

	/**
	 * Text for each symbol key by its position in symbolIcons, thirty-nine entries. The first
	 * entry, "unchange", pairs with unchange_case; index 11 is the "123" label beside change; 31
	 * is "delete"; 35 is a single space for blank; 38 is an empty string for connect.
	 */
	public static final String[] symbolNames = new String[] { "unchange", ".",
			",", "-", "/", ":", ";", "?", "!", "~", "|", "123", "$", "€", "£",
			"￥", "<", ">", "&", "@", "’", "”", "(", ")", "[", "]", "{", "}",
			"#", "_", "\\", "delete", "%", "^", "*", " ", "+", "=", "" };

}
