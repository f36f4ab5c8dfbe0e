/*
 * Holds a fixed table of int arrays, STYLEABLE_1 to STYLEABLE_143, plus int constants that name
 * positions inside some of those arrays. Every field is a blank final set exactly once in the
 * single static initializer, and no method is declared, so the class is only static data read
 * through the class name. A caller picks an array and indexes it with the constant carrying the
 * same array number: STYLEABLE_24[STYLEABLE_24_INDEX_12] yields 2130968714. That pairing rests
 * only on the shared number in the two names; the compiler checks neither the pairing nor the
 * bounds.
 */
package app.resources;

/**
 * Styleable attribute arrays. Each STYLEABLE_n_INDEX_i constant is the position
 * of an attribute within the array STYLEABLE_n.
 */
public abstract class ResourceIds
{
	/**
	 * Each STYLEABLE_n_INDEX_i is assigned the value i in the static block, so the suffix and the
	 * value agree. Here the value is 12, which selects the thirteenth of the 24 elements of
	 * STYLEABLE_24, 2130968714. The constant holds no link to its array, so indexing another array
	 * with it silently reads whatever sits at position 12 there. In STYLEABLE_30 that element is
	 * 2130968797.
	 */
	public static final int STYLEABLE_24_INDEX_12;
	/**
	 * Set to 33, the position in the 42-element STYLEABLE_30 whose value is 2130969258. The
	 * constants for STYLEABLE_30 cover positions 0 to 37 and 39 to 41, and each one stays below
	 * 42, so every one is a valid read of that array.
	 */
	public static final int STYLEABLE_30_INDEX_33;
	/**
	 * STYLEABLE_72 has five elements, and its constants cover positions 0 to 4. That is every
	 * slot, so the value 2 here reads the third element, 2130968675, and the largest constant, 4,
	 * reads the last one, 2130968680.
	 */
	public static final int STYLEABLE_72_INDEX_2;
	public static final int STYLEABLE_78_INDEX_3;
	/**
	 * Value 13, a position in the 36-element STYLEABLE_102; STYLEABLE_102[13] is 2130969318. The
	 * constants for this array run from 1 to 28 and from 31 to 35, and all of them are below 36.
	 */
	public static final int STYLEABLE_102_INDEX_13;
	/**
	 * STYLEABLE_118 has eight elements, and its constants cover positions 2 to 6. This one is 3,
	 * which reads 2130968680, a value that also sits at position 4 of STYLEABLE_72 and position 1
	 * of STYLEABLE_77. Equal values appear at different positions in different arrays, so a
	 * position only means something together with its own array.
	 */
	public static final int STYLEABLE_118_INDEX_3;
	/**
	 * Value 26, the last valid position of the 27-element STYLEABLE_130, whose element there is
	 * 2130969915. The constants for this array cover every position from 0 to 26, so adding an
	 * element to the array needs a new constant, not a shift of these.
	 */
	public static final int STYLEABLE_130_INDEX_26;
	/**
	 * STYLEABLE_133 is the longest array that has named positions, with 74 elements, and its
	 * constants run from 0 to 73. This one is 34, which reads 2130969130. Inserting or removing a
	 * value before position 34 in the array literal would make this and every later STYLEABLE_133
	 * constant read a different element, with no compile error.
	 */
	public static final int STYLEABLE_133_INDEX_34;
	public static final int STYLEABLE_24_INDEX_13;
	public static final int STYLEABLE_30_INDEX_34;
	public static final int STYLEABLE_72_INDEX_3;
	public static final int STYLEABLE_78_INDEX_4;
	/**
	 * STYLEABLE_89 has five elements, and its constants are 0 to 4, one per slot. Position 0 reads
	 * 2130969458.
	 */
	public static final int STYLEABLE_89_INDEX_0;
	public static final int STYLEABLE_102_INDEX_14;
	public static final int STYLEABLE_118_INDEX_4;
	public static final int STYLEABLE_133_INDEX_35;
	public static final int STYLEABLE_24_INDEX_14;
	public static final int STYLEABLE_30_INDEX_35;
	public static final int STYLEABLE_72_INDEX_4;
	public static final int STYLEABLE_78_INDEX_5;
	public static final int STYLEABLE_89_INDEX_1;
	public static final int STYLEABLE_102_INDEX_15;
	public static final int STYLEABLE_118_INDEX_5;
	/**
	 * STYLEABLE_131 has 16 elements, and its constants name positions 0 to 10, 12 and 14. This one
	 * is 0 and reads 16842901. The highest, 14, reads 2130969920, and 15 would still be in range
	 * for the array.
	 */
	public static final int STYLEABLE_131_INDEX_0;
	public static final int STYLEABLE_133_INDEX_36;
	public static final int STYLEABLE_24_INDEX_15;
	public static final int STYLEABLE_30_INDEX_36;
	public static final int STYLEABLE_78_INDEX_6;
	public static final int STYLEABLE_89_INDEX_2;
	public static final int STYLEABLE_102_INDEX_16;
	public static final int STYLEABLE_118_INDEX_6;
	public static final int STYLEABLE_131_INDEX_1;
	public static final int STYLEABLE_133_INDEX_37;
	public static final int STYLEABLE_24_INDEX_16;
	public static final int STYLEABLE_30_INDEX_37;
	public static final int STYLEABLE_78_INDEX_7;
	public static final int STYLEABLE_89_INDEX_3;
	public static final int STYLEABLE_102_INDEX_17;
	public static final int STYLEABLE_131_INDEX_2;
	public static final int STYLEABLE_133_INDEX_38;
	public static final int STYLEABLE_24_INDEX_17;
	/**
	 * Value 39, which reads 2130969794 from STYLEABLE_30. The same number is element 15 of
	 * STYLEABLE_50, so STYLEABLE_30_INDEX_39 and STYLEABLE_50_INDEX_15 reach equal values through
	 * different positions.
	 */
	public static final int STYLEABLE_30_INDEX_39;
	/**
	 * STYLEABLE_74 has seven elements, and constants exist for all seven positions, 0 to 6.
	 * Position 0 reads 16843296 and position 6 reads 2130969805.
	 */
	public static final int STYLEABLE_74_INDEX_0;
	public static final int STYLEABLE_78_INDEX_8;
	public static final int STYLEABLE_89_INDEX_4;
	public static final int STYLEABLE_102_INDEX_18;
	public static final int STYLEABLE_131_INDEX_3;
	public static final int STYLEABLE_133_INDEX_39;
	/**
	 * STYLEABLE_20 has 27 elements, and its constants cover every position from 0 to 26. This one,
	 * 0, reads 2130968660.
	 */
	public static final int STYLEABLE_20_INDEX_0;
	public static final int STYLEABLE_24_INDEX_18;
	public static final int STYLEABLE_30_INDEX_40;
	/**
	 * STYLEABLE_49 holds two values, and STYLEABLE_51 holds only the first of them, 2130968703. So
	 * STYLEABLE_49_INDEX_0 and STYLEABLE_51_INDEX_0 both read that number, while
	 * STYLEABLE_49_INDEX_1 has no counterpart in the one-element array and would throw
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static final int STYLEABLE_49_INDEX_0;
	public static final int STYLEABLE_74_INDEX_1;
	public static final int STYLEABLE_78_INDEX_9;
	public static final int STYLEABLE_102_INDEX_19;
	public static final int STYLEABLE_131_INDEX_4;
	public static final int STYLEABLE_133_INDEX_40;
	public static final int STYLEABLE_20_INDEX_1;
	public static final int STYLEABLE_24_INDEX_19;
	/**
	 * Value 41, the last position of the 42-element STYLEABLE_30, reading 2130969980. Any constant
	 * of 42 or more for this array would throw ArrayIndexOutOfBoundsException at the read, not at
	 * class initialization.
	 */
	public static final int STYLEABLE_30_INDEX_41;
	public static final int STYLEABLE_49_INDEX_1;
	public static final int STYLEABLE_74_INDEX_2;
	public static final int STYLEABLE_102_INDEX_20;
	/**
	 * STYLEABLE_121 has ten elements, and its constants cover positions 0 to 9, so each slot is
	 * named. Position 0 reads 16843039, which is also element 3 of STYLEABLE_102 and element 0 of
	 * STYLEABLE_118.
	 */
	public static final int STYLEABLE_121_INDEX_0;
	public static final int STYLEABLE_131_INDEX_5;
	public static final int STYLEABLE_133_INDEX_41;
	public static final int STYLEABLE_20_INDEX_2;
	public static final int STYLEABLE_24_INDEX_20;
	public static final int STYLEABLE_74_INDEX_3;
	/**
	 * STYLEABLE_79 has 13 elements, and its constants name positions 0 to 7, 11 and 12. Position 0
	 * reads 16843237, the same value as position 6 of STYLEABLE_30 and position 5 of STYLEABLE_75.
	 */
	public static final int STYLEABLE_79_INDEX_0;
	public static final int STYLEABLE_102_INDEX_21;
	public static final int STYLEABLE_121_INDEX_1;
	public static final int STYLEABLE_131_INDEX_6;
	public static final int STYLEABLE_133_INDEX_42;
	public static final int STYLEABLE_20_INDEX_3;
	public static final int STYLEABLE_24_INDEX_21;
	/**
	 * STYLEABLE_50 has 17 elements, and its constants name positions 0 to 12, 15 and 16. Position
	 * 0 reads 16842766, which is also the first element of STYLEABLE_76 and of STYLEABLE_133.
	 */
	public static final int STYLEABLE_50_INDEX_0;
	public static final int STYLEABLE_74_INDEX_4;
	public static final int STYLEABLE_79_INDEX_1;
	public static final int STYLEABLE_102_INDEX_22;
	public static final int STYLEABLE_121_INDEX_2;
	public static final int STYLEABLE_131_INDEX_7;
	public static final int STYLEABLE_133_INDEX_43;
	public static final int STYLEABLE_20_INDEX_4;
	/**
	 * Value 23, the last position of the 24-element STYLEABLE_24, reading 2130969787. The
	 * STYLEABLE_24 constants are 0 to 21 and 23.
	 */
	public static final int STYLEABLE_24_INDEX_23;
	public static final int STYLEABLE_50_INDEX_1;
	public static final int STYLEABLE_74_INDEX_5;
	public static final int STYLEABLE_79_INDEX_2;
	public static final int STYLEABLE_102_INDEX_23;
	public static final int STYLEABLE_121_INDEX_3;
	public static final int STYLEABLE_131_INDEX_8;
	public static final int STYLEABLE_133_INDEX_44;
	public static final int STYLEABLE_20_INDEX_5;
	/**
	 * STYLEABLE_33 has two elements, 2130968832 and 2130968835, and its two constants, 0 and 1,
	 * read them in that order.
	 */
	public static final int STYLEABLE_33_INDEX_0;
	public static final int STYLEABLE_50_INDEX_2;
	public static final int STYLEABLE_74_INDEX_6;
	public static final int STYLEABLE_79_INDEX_3;
	public static final int STYLEABLE_102_INDEX_24;
	public static final int STYLEABLE_121_INDEX_4;
	public static final int STYLEABLE_131_INDEX_9;
	public static final int STYLEABLE_133_INDEX_45;
	public static final int STYLEABLE_20_INDEX_6;
	public static final int STYLEABLE_33_INDEX_1;
	public static final int STYLEABLE_50_INDEX_3;
	public static final int STYLEABLE_79_INDEX_4;
	public static final int STYLEABLE_102_INDEX_25;
	public static final int STYLEABLE_121_INDEX_5;
	public static final int STYLEABLE_131_INDEX_10;
	public static final int STYLEABLE_133_INDEX_46;
	public static final int STYLEABLE_20_INDEX_7;
	public static final int STYLEABLE_50_INDEX_4;
	/**
	 * STYLEABLE_75 has 22 elements, and its constants name positions 0 to 16 and 19 to 21.
	 * Position 0 reads 16842964, the same value as position 1 of STYLEABLE_102.
	 */
	public static final int STYLEABLE_75_INDEX_0;
	public static final int STYLEABLE_79_INDEX_5;
	public static final int STYLEABLE_102_INDEX_26;
	public static final int STYLEABLE_121_INDEX_6;
	public static final int STYLEABLE_131_INDEX_12;
	public static final int STYLEABLE_133_INDEX_47;
	public static final int STYLEABLE_20_INDEX_8;
	/**
	 * Value 3 in the 13-element STYLEABLE_27, reading 2130968759. It is the only named position
	 * for that array here.
	 */
	public static final int STYLEABLE_27_INDEX_3;
	/**
	 * STYLEABLE_34 has three elements, and its constants are 0, 1 and 2. Its middle value,
	 * 2130969494, is also the sole element of STYLEABLE_108, so STYLEABLE_34_INDEX_1 and
	 * STYLEABLE_108_INDEX_0 read the same number from different arrays.
	 */
	public static final int STYLEABLE_34_INDEX_0;
	public static final int STYLEABLE_50_INDEX_5;
	public static final int STYLEABLE_75_INDEX_1;
	public static final int STYLEABLE_79_INDEX_6;
	public static final int STYLEABLE_102_INDEX_27;
	public static final int STYLEABLE_121_INDEX_7;
	public static final int STYLEABLE_131_INDEX_14;
	public static final int STYLEABLE_133_INDEX_48;
	public static final int STYLEABLE_20_INDEX_9;
	public static final int STYLEABLE_34_INDEX_1;
	public static final int STYLEABLE_50_INDEX_6;
	public static final int STYLEABLE_75_INDEX_2;
	public static final int STYLEABLE_79_INDEX_7;
	public static final int STYLEABLE_102_INDEX_28;
	public static final int STYLEABLE_121_INDEX_8;
	public static final int STYLEABLE_133_INDEX_49;
	public static final int STYLEABLE_20_INDEX_10;
	/**
	 * Value 0 in the 11-element STYLEABLE_28, reading 2130968767.
	 */
	public static final int STYLEABLE_28_INDEX_0;
	public static final int STYLEABLE_34_INDEX_2;
	public static final int STYLEABLE_50_INDEX_7;
	public static final int STYLEABLE_75_INDEX_3;
	/**
	 * Value 11 in STYLEABLE_79, reading 2130969858. Position 12 next holds 2130969859. The same
	 * two numbers sit at positions 19 and 20 of STYLEABLE_75, so an index tuned for one array does
	 * not carry over to the other.
	 */
	public static final int STYLEABLE_79_INDEX_11;
	/**
	 * STYLEABLE_99 has five elements, and its constants are 0 to 4. Position 4 reads 2130969754, a
	 * value found in many arrays of this class at differing positions, for example 21 in
	 * STYLEABLE_24, 37 in STYLEABLE_30 and 62 in STYLEABLE_133.
	 */
	public static final int STYLEABLE_99_INDEX_0;
	public static final int STYLEABLE_102_INDEX_31;
	public static final int STYLEABLE_121_INDEX_9;
	/**
	 * STYLEABLE_132 holds a single element, 2130969970, so 0 is its only valid position.
	 */
	public static final int STYLEABLE_132_INDEX_0;
	public static final int STYLEABLE_133_INDEX_50;
	public static final int STYLEABLE_20_INDEX_11;
	public static final int STYLEABLE_50_INDEX_8;
	public static final int STYLEABLE_75_INDEX_4;
	public static final int STYLEABLE_79_INDEX_12;
	public static final int STYLEABLE_99_INDEX_1;
	public static final int STYLEABLE_102_INDEX_32;
	public static final int STYLEABLE_133_INDEX_51;
	public static final int STYLEABLE_20_INDEX_12;
	/**
	 * STYLEABLE_35 has 24 elements, and its constants cover every position from 0 to 23. Position
	 * 0 reads 2130968847.
	 */
	public static final int STYLEABLE_35_INDEX_0;
	public static final int STYLEABLE_50_INDEX_9;
	public static final int STYLEABLE_75_INDEX_5;
	public static final int STYLEABLE_99_INDEX_2;
	public static final int STYLEABLE_102_INDEX_33;
	/**
	 * Value 0, reading the first element of STYLEABLE_133, 16842766. The STYLEABLE_133 constants
	 * are declared out of numeric order, paired two per block, for example 0 with 52 and 1 with
	 * 53, but only their assigned values matter for lookups.
	 */
	public static final int STYLEABLE_133_INDEX_0;
	public static final int STYLEABLE_133_INDEX_52;
	public static final int STYLEABLE_20_INDEX_13;
	/**
	 * Value 0 in STYLEABLE_30, reading 16842804. That number also opens STYLEABLE_17,
	 * STYLEABLE_18, STYLEABLE_87, STYLEABLE_114, STYLEABLE_115, STYLEABLE_134 and STYLEABLE_136.
	 */
	public static final int STYLEABLE_30_INDEX_0;
	public static final int STYLEABLE_35_INDEX_1;
	public static final int STYLEABLE_50_INDEX_10;
	public static final int STYLEABLE_75_INDEX_6;
	/**
	 * STYLEABLE_80 has 11 elements, and its constants name positions 0 to 4 and 6 to 10. Position
	 * 10 reads 2130970072, the same value as position 1 of STYLEABLE_83 and the only element of
	 * STYLEABLE_128.
	 */
	public static final int STYLEABLE_80_INDEX_0;
	public static final int STYLEABLE_99_INDEX_3;
	public static final int STYLEABLE_102_INDEX_34;
	public static final int STYLEABLE_133_INDEX_1;
	public static final int STYLEABLE_133_INDEX_53;
	public static final int STYLEABLE_20_INDEX_14;
	public static final int STYLEABLE_30_INDEX_1;
	public static final int STYLEABLE_35_INDEX_2;
	public static final int STYLEABLE_50_INDEX_11;
	public static final int STYLEABLE_75_INDEX_7;
	public static final int STYLEABLE_80_INDEX_1;
	public static final int STYLEABLE_99_INDEX_4;
	public static final int STYLEABLE_102_INDEX_35;
	public static final int STYLEABLE_133_INDEX_2;
	public static final int STYLEABLE_133_INDEX_54;
	public static final int STYLEABLE_20_INDEX_15;
	public static final int STYLEABLE_30_INDEX_2;
	public static final int STYLEABLE_35_INDEX_3;
	public static final int STYLEABLE_50_INDEX_12;
	public static final int STYLEABLE_75_INDEX_8;
	public static final int STYLEABLE_80_INDEX_2;
	public static final int STYLEABLE_133_INDEX_3;
	public static final int STYLEABLE_133_INDEX_55;
	public static final int STYLEABLE_20_INDEX_16;
	public static final int STYLEABLE_30_INDEX_3;
	public static final int STYLEABLE_35_INDEX_4;
	/**
	 * Value 15 in STYLEABLE_50, reading 2130969794. Position 16 is the last and reads 2130970069.
	 */
	public static final int STYLEABLE_50_INDEX_15;
	public static final int STYLEABLE_75_INDEX_9;
	public static final int STYLEABLE_80_INDEX_3;
	/**
	 * STYLEABLE_100 has 16 elements, and its constants cover positions 0 to 15. Position 0 reads
	 * 2130968628.
	 */
	public static final int STYLEABLE_100_INDEX_0;
	public static final int STYLEABLE_133_INDEX_4;
	public static final int STYLEABLE_133_INDEX_56;
	public static final int STYLEABLE_20_INDEX_17;
	public static final int STYLEABLE_30_INDEX_4;
	public static final int STYLEABLE_35_INDEX_5;
	public static final int STYLEABLE_50_INDEX_16;
	public static final int STYLEABLE_75_INDEX_10;
	public static final int STYLEABLE_80_INDEX_4;
	public static final int STYLEABLE_100_INDEX_1;
	public static final int STYLEABLE_133_INDEX_5;
	public static final int STYLEABLE_133_INDEX_57;
	public static final int STYLEABLE_20_INDEX_18;
	public static final int STYLEABLE_30_INDEX_5;
	public static final int STYLEABLE_35_INDEX_6;
	public static final int STYLEABLE_75_INDEX_11;
	public static final int STYLEABLE_80_INDEX_6;
	public static final int STYLEABLE_100_INDEX_2;
	public static final int STYLEABLE_133_INDEX_6;
	public static final int STYLEABLE_133_INDEX_58;
	public static final int STYLEABLE_20_INDEX_19;
	public static final int STYLEABLE_30_INDEX_6;
	public static final int STYLEABLE_35_INDEX_7;
	public static final int STYLEABLE_51_INDEX_0;
	public static final int STYLEABLE_75_INDEX_12;
	public static final int STYLEABLE_80_INDEX_7;
	public static final int STYLEABLE_100_INDEX_3;
	public static final int STYLEABLE_133_INDEX_7;
	public static final int STYLEABLE_133_INDEX_59;
	public static final int STYLEABLE_20_INDEX_20;
	public static final int STYLEABLE_30_INDEX_7;
	public static final int STYLEABLE_35_INDEX_8;
	public static final int STYLEABLE_75_INDEX_13;
	public static final int STYLEABLE_80_INDEX_8;
	public static final int STYLEABLE_100_INDEX_4;
	public static final int STYLEABLE_130_INDEX_0;
	public static final int STYLEABLE_133_INDEX_8;
	public static final int STYLEABLE_133_INDEX_60;
	public static final int STYLEABLE_20_INDEX_21;
	public static final int STYLEABLE_30_INDEX_8;
	public static final int STYLEABLE_35_INDEX_9;
	public static final int STYLEABLE_75_INDEX_14;
	public static final int STYLEABLE_80_INDEX_9;
	public static final int STYLEABLE_100_INDEX_5;
	/**
	 * STYLEABLE_108 has one element, so 0 is the only valid position, reading 2130969494.
	 */
	public static final int STYLEABLE_108_INDEX_0;
	public static final int STYLEABLE_130_INDEX_1;
	public static final int STYLEABLE_133_INDEX_9;
	public static final int STYLEABLE_133_INDEX_61;
	public static final int STYLEABLE_20_INDEX_22;
	public static final int STYLEABLE_30_INDEX_9;
	public static final int STYLEABLE_35_INDEX_10;
	public static final int STYLEABLE_75_INDEX_15;
	public static final int STYLEABLE_80_INDEX_10;
	public static final int STYLEABLE_100_INDEX_6;
	public static final int STYLEABLE_130_INDEX_2;
	public static final int STYLEABLE_133_INDEX_10;
	/**
	 * Value 64 in STYLEABLE_133, reading 2130969837. The constants from 64 to 73 run through the
	 * array's last ten elements, ending at 2130969873.
	 */
	public static final int STYLEABLE_133_INDEX_64;
	public static final int STYLEABLE_20_INDEX_23;
	public static final int STYLEABLE_30_INDEX_10;
	public static final int STYLEABLE_35_INDEX_11;
	public static final int STYLEABLE_75_INDEX_16;
	public static final int STYLEABLE_100_INDEX_7;
	public static final int STYLEABLE_130_INDEX_3;
	public static final int STYLEABLE_133_INDEX_11;
	public static final int STYLEABLE_133_INDEX_65;
	public static final int STYLEABLE_20_INDEX_24;
	public static final int STYLEABLE_30_INDEX_11;
	public static final int STYLEABLE_35_INDEX_12;
	/**
	 * STYLEABLE_55 has three elements, and its constants are 0, 1 and 2. Position 2 reads
	 * 2130969231.
	 */
	public static final int STYLEABLE_55_INDEX_0;
	public static final int STYLEABLE_75_INDEX_19;
	public static final int STYLEABLE_100_INDEX_8;
	public static final int STYLEABLE_130_INDEX_4;
	public static final int STYLEABLE_133_INDEX_12;
	public static final int STYLEABLE_133_INDEX_66;
	public static final int STYLEABLE_20_INDEX_25;
	public static final int STYLEABLE_30_INDEX_12;
	public static final int STYLEABLE_35_INDEX_13;
	public static final int STYLEABLE_55_INDEX_1;
	public static final int STYLEABLE_75_INDEX_20;
	/**
	 * STYLEABLE_82 has five elements, and its constants are 0 to 4. Position 0 reads 2130969065
	 * and position 4 reads 2130969354.
	 */
	public static final int STYLEABLE_82_INDEX_0;
	public static final int STYLEABLE_100_INDEX_9;
	/**
	 * Value 0 in the 12-element STYLEABLE_111, reading 16842948, the same first value as
	 * STYLEABLE_39, STYLEABLE_40 and STYLEABLE_142.
	 */
	public static final int STYLEABLE_111_INDEX_0;
	public static final int STYLEABLE_130_INDEX_5;
	public static final int STYLEABLE_133_INDEX_13;
	public static final int STYLEABLE_133_INDEX_67;
	public static final int STYLEABLE_20_INDEX_26;
	public static final int STYLEABLE_30_INDEX_13;
	public static final int STYLEABLE_35_INDEX_14;
	public static final int STYLEABLE_55_INDEX_2;
	public static final int STYLEABLE_75_INDEX_21;
	public static final int STYLEABLE_82_INDEX_1;
	public static final int STYLEABLE_100_INDEX_10;
	public static final int STYLEABLE_130_INDEX_6;
	public static final int STYLEABLE_133_INDEX_14;
	public static final int STYLEABLE_133_INDEX_68;
	public static final int STYLEABLE_30_INDEX_14;
	public static final int STYLEABLE_35_INDEX_15;
	public static final int STYLEABLE_82_INDEX_2;
	public static final int STYLEABLE_100_INDEX_11;
	/**
	 * STYLEABLE_112 has one element, 2130969306, so 0 is its only valid position.
	 */
	public static final int STYLEABLE_112_INDEX_0;
	public static final int STYLEABLE_130_INDEX_7;
	public static final int STYLEABLE_133_INDEX_15;
	public static final int STYLEABLE_133_INDEX_69;
	public static final int STYLEABLE_30_INDEX_15;
	public static final int STYLEABLE_35_INDEX_16;
	/**
	 * STYLEABLE_76 has four elements, and its constants are 0 to 3. Position 3 reads 2130969809.
	 */
	public static final int STYLEABLE_76_INDEX_0;
	public static final int STYLEABLE_82_INDEX_3;
	public static final int STYLEABLE_100_INDEX_12;
	public static final int STYLEABLE_130_INDEX_8;
	public static final int STYLEABLE_133_INDEX_16;
	public static final int STYLEABLE_133_INDEX_70;
	public static final int STYLEABLE_30_INDEX_16;
	public static final int STYLEABLE_35_INDEX_17;
	public static final int STYLEABLE_76_INDEX_1;
	public static final int STYLEABLE_82_INDEX_4;
	public static final int STYLEABLE_100_INDEX_13;
	/**
	 * STYLEABLE_113 has one element, 2130968710, so 0 is its only valid position.
	 */
	public static final int STYLEABLE_113_INDEX_0;
	public static final int STYLEABLE_130_INDEX_9;
	public static final int STYLEABLE_133_INDEX_17;
	public static final int STYLEABLE_133_INDEX_71;
	/**
	 * STYLEABLE_23 has five elements, and its constants are 0, 1 and 2. They read 16843072,
	 * 2130968920 and 2130969316.
	 */
	public static final int STYLEABLE_23_INDEX_0;
	public static final int STYLEABLE_30_INDEX_17;
	public static final int STYLEABLE_35_INDEX_18;
	public static final int STYLEABLE_76_INDEX_2;
	public static final int STYLEABLE_100_INDEX_14;
	public static final int STYLEABLE_130_INDEX_10;
	public static final int STYLEABLE_133_INDEX_18;
	public static final int STYLEABLE_133_INDEX_72;
	/**
	 * STYLEABLE_11 has nine elements, and its constants cover positions 0 to 8. Position 0 reads
	 * 16842964.
	 */
	public static final int STYLEABLE_11_INDEX_0;
	public static final int STYLEABLE_23_INDEX_1;
	public static final int STYLEABLE_30_INDEX_18;
	public static final int STYLEABLE_35_INDEX_19;
	public static final int STYLEABLE_76_INDEX_3;
	/**
	 * STYLEABLE_83 has two elements, and its constants are 0 and 1. They read 2130968756 and
	 * 2130970072, which are also positions 5 and 10 of STYLEABLE_80.
	 */
	public static final int STYLEABLE_83_INDEX_0;
	public static final int STYLEABLE_100_INDEX_15;
	public static final int STYLEABLE_130_INDEX_11;
	public static final int STYLEABLE_133_INDEX_19;
	/**
	 * Value 73, the final position of the 74-element STYLEABLE_133, reading 2130969873.
	 */
	public static final int STYLEABLE_133_INDEX_73;
	public static final int STYLEABLE_11_INDEX_1;
	public static final int STYLEABLE_23_INDEX_2;
	public static final int STYLEABLE_30_INDEX_19;
	public static final int STYLEABLE_35_INDEX_20;
	public static final int STYLEABLE_83_INDEX_1;
	public static final int STYLEABLE_130_INDEX_12;
	public static final int STYLEABLE_133_INDEX_20;
	public static final int STYLEABLE_11_INDEX_2;
	public static final int STYLEABLE_30_INDEX_20;
	public static final int STYLEABLE_35_INDEX_21;
	/**
	 * Value 1 in the 11-element STYLEABLE_77, reading 2130968680. The constants for this array are
	 * 1 to 5 and 7 to 10.
	 */
	public static final int STYLEABLE_77_INDEX_1;
	/**
	 * STYLEABLE_116 has ten elements, and its constants cover positions 0 to 9. Position 0 reads
	 * 2130968948.
	 */
	public static final int STYLEABLE_116_INDEX_0;
	public static final int STYLEABLE_130_INDEX_13;
	public static final int STYLEABLE_133_INDEX_21;
	/**
	 * STYLEABLE_134 has three elements, and its constants are 0, 1 and 2. They read 16842804,
	 * 2130969124 and 2130969125.
	 */
	public static final int STYLEABLE_134_INDEX_0;
	public static final int STYLEABLE_11_INDEX_3;
	public static final int STYLEABLE_24_INDEX_0;
	public static final int STYLEABLE_30_INDEX_21;
	public static final int STYLEABLE_35_INDEX_22;
	public static final int STYLEABLE_77_INDEX_2;
	/**
	 * STYLEABLE_84 has two elements, 2130969754 and 2130969762, and its constants are 0 and 1. The
	 * same pair appears side by side in several other arrays, such as positions 21 and 22 of
	 * STYLEABLE_24.
	 */
	public static final int STYLEABLE_84_INDEX_0;
	public static final int STYLEABLE_102_INDEX_1;
	public static final int STYLEABLE_116_INDEX_1;
	public static final int STYLEABLE_130_INDEX_14;
	public static final int STYLEABLE_133_INDEX_22;
	public static final int STYLEABLE_134_INDEX_1;
	public static final int STYLEABLE_11_INDEX_4;
	public static final int STYLEABLE_24_INDEX_1;
	public static final int STYLEABLE_30_INDEX_22;
	public static final int STYLEABLE_35_INDEX_23;
	public static final int STYLEABLE_77_INDEX_3;
	public static final int STYLEABLE_84_INDEX_1;
	public static final int STYLEABLE_102_INDEX_2;
	public static final int STYLEABLE_116_INDEX_2;
	public static final int STYLEABLE_130_INDEX_15;
	public static final int STYLEABLE_133_INDEX_23;
	public static final int STYLEABLE_134_INDEX_2;
	public static final int STYLEABLE_11_INDEX_5;
	public static final int STYLEABLE_24_INDEX_2;
	public static final int STYLEABLE_30_INDEX_23;
	public static final int STYLEABLE_77_INDEX_4;
	public static final int STYLEABLE_102_INDEX_3;
	public static final int STYLEABLE_116_INDEX_3;
	public static final int STYLEABLE_130_INDEX_16;
	public static final int STYLEABLE_133_INDEX_24;
	public static final int STYLEABLE_11_INDEX_6;
	public static final int STYLEABLE_24_INDEX_3;
	public static final int STYLEABLE_30_INDEX_24;
	/**
	 * STYLEABLE_36 has two elements, 2130969362 and 2130969363, and its constants are 0 and 1.
	 */
	public static final int STYLEABLE_36_INDEX_0;
	public static final int STYLEABLE_77_INDEX_5;
	public static final int STYLEABLE_102_INDEX_4;
	public static final int STYLEABLE_116_INDEX_4;
	public static final int STYLEABLE_130_INDEX_17;
	public static final int STYLEABLE_133_INDEX_25;
	public static final int STYLEABLE_11_INDEX_7;
	public static final int STYLEABLE_24_INDEX_4;
	public static final int STYLEABLE_30_INDEX_25;
	public static final int STYLEABLE_36_INDEX_1;
	public static final int STYLEABLE_77_INDEX_7;
	/**
	 * STYLEABLE_86 has three elements, and its constants are 0, 1 and 2. STYLEABLE_87 has the same
	 * last two values, so positions 1 and 2 read equal numbers from either array, while position 0
	 * differs: 16843958 here against 16842804 there.
	 */
	public static final int STYLEABLE_86_INDEX_0;
	public static final int STYLEABLE_102_INDEX_5;
	public static final int STYLEABLE_116_INDEX_5;
	public static final int STYLEABLE_130_INDEX_18;
	public static final int STYLEABLE_133_INDEX_26;
	public static final int STYLEABLE_11_INDEX_8;
	public static final int STYLEABLE_24_INDEX_5;
	public static final int STYLEABLE_30_INDEX_26;
	public static final int STYLEABLE_77_INDEX_8;
	public static final int STYLEABLE_86_INDEX_1;
	public static final int STYLEABLE_102_INDEX_6;
	public static final int STYLEABLE_116_INDEX_6;
	public static final int STYLEABLE_130_INDEX_19;
	public static final int STYLEABLE_133_INDEX_27;
	public static final int STYLEABLE_24_INDEX_6;
	public static final int STYLEABLE_30_INDEX_27;
	public static final int STYLEABLE_77_INDEX_9;
	public static final int STYLEABLE_86_INDEX_2;
	public static final int STYLEABLE_102_INDEX_7;
	public static final int STYLEABLE_116_INDEX_7;
	public static final int STYLEABLE_130_INDEX_20;
	public static final int STYLEABLE_133_INDEX_28;
	public static final int STYLEABLE_24_INDEX_7;
	public static final int STYLEABLE_30_INDEX_28;
	public static final int STYLEABLE_77_INDEX_10;
	public static final int STYLEABLE_102_INDEX_8;
	public static final int STYLEABLE_116_INDEX_8;
	public static final int STYLEABLE_130_INDEX_21;
	public static final int STYLEABLE_133_INDEX_29;
	/**
	 * STYLEABLE_13 has three elements, and its constants are 0, 1 and 2. They read 2130969431 to
	 * 2130969433.
	 */
	public static final int STYLEABLE_13_INDEX_0;
	public static final int STYLEABLE_24_INDEX_8;
	public static final int STYLEABLE_30_INDEX_29;
	/**
	 * STYLEABLE_87 has three elements, and its constants are 0, 1 and 2. Position 0 reads
	 * 16842804.
	 */
	public static final int STYLEABLE_87_INDEX_0;
	public static final int STYLEABLE_102_INDEX_9;
	public static final int STYLEABLE_116_INDEX_9;
	public static final int STYLEABLE_130_INDEX_22;
	public static final int STYLEABLE_133_INDEX_30;
	public static final int STYLEABLE_13_INDEX_1;
	public static final int STYLEABLE_24_INDEX_9;
	public static final int STYLEABLE_30_INDEX_30;
	/**
	 * STYLEABLE_78 has ten elements, and its constants cover positions 0 to 9. Position 0 reads
	 * 16843191, which is also position 1 of STYLEABLE_75.
	 */
	public static final int STYLEABLE_78_INDEX_0;
	public static final int STYLEABLE_87_INDEX_1;
	public static final int STYLEABLE_102_INDEX_10;
	public static final int STYLEABLE_130_INDEX_23;
	public static final int STYLEABLE_133_INDEX_31;
	public static final int STYLEABLE_13_INDEX_2;
	public static final int STYLEABLE_24_INDEX_10;
	public static final int STYLEABLE_30_INDEX_31;
	public static final int STYLEABLE_72_INDEX_0;
	public static final int STYLEABLE_78_INDEX_1;
	public static final int STYLEABLE_87_INDEX_2;
	public static final int STYLEABLE_102_INDEX_11;
	public static final int STYLEABLE_130_INDEX_24;
	public static final int STYLEABLE_133_INDEX_32;
	public static final int STYLEABLE_24_INDEX_11;
	public static final int STYLEABLE_30_INDEX_32;
	public static final int STYLEABLE_72_INDEX_1;
	public static final int STYLEABLE_78_INDEX_2;
	public static final int STYLEABLE_102_INDEX_12;
	public static final int STYLEABLE_118_INDEX_2;
	public static final int STYLEABLE_130_INDEX_25;
	public static final int STYLEABLE_133_INDEX_33;
	/**
	 * The 143 array fields are declared in numeric order, STYLEABLE_1 to STYLEABLE_143. Being
	 * final fixes only the reference: any code can still assign an element, and every reader
	 * shares the one array object, so a write such as STYLEABLE_1[0] = x would change the value
	 * for all of them.
	 */
	public static final int[] STYLEABLE_1;
	public static final int[] STYLEABLE_2;
	public static final int[] STYLEABLE_3;
	public static final int[] STYLEABLE_4;
	public static final int[] STYLEABLE_5;
	/**
	 * Each array is built by its own array creation expression in the static block, so two arrays
	 * with equal contents are still distinct objects.
	 */
	public static final int[] STYLEABLE_6;
	/**
	 * STYLEABLE_4 is given a zero-length array, so its length is 0 and any index into it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] STYLEABLE_7;
	public static final int[] STYLEABLE_8;
	public static final int[] STYLEABLE_9;
	public static final int[] STYLEABLE_10;
	public static final int[] STYLEABLE_11;
	public static final int[] STYLEABLE_12;
	public static final int[] STYLEABLE_13;
	public static final int[] STYLEABLE_14;
	public static final int[] STYLEABLE_15;
	public static final int[] STYLEABLE_16;
	public static final int[] STYLEABLE_17;
	public static final int[] STYLEABLE_18;
	public static final int[] STYLEABLE_19;
	public static final int[] STYLEABLE_20;
	public static final int[] STYLEABLE_21;
	public static final int[] STYLEABLE_22;
	public static final int[] STYLEABLE_23;
	public static final int[] STYLEABLE_24;
	public static final int[] STYLEABLE_25;
	public static final int[] STYLEABLE_26;
	public static final int[] STYLEABLE_27;
	public static final int[] STYLEABLE_28;
	public static final int[] STYLEABLE_29;
	public static final int[] STYLEABLE_30;
	public static final int[] STYLEABLE_31;
	public static final int[] STYLEABLE_32;
	public static final int[] STYLEABLE_33;
	public static final int[] STYLEABLE_34;
	public static final int[] STYLEABLE_35;
	public static final int[] STYLEABLE_36;
	public static final int[] STYLEABLE_37;
	public static final int[] STYLEABLE_38;
	public static final int[] STYLEABLE_39;
	public static final int[] STYLEABLE_40;
	public static final int[] STYLEABLE_41;
	public static final int[] STYLEABLE_42;
	public static final int[] STYLEABLE_43;
	public static final int[] STYLEABLE_44;
	public static final int[] STYLEABLE_45;
	public static final int[] STYLEABLE_46;
	public static final int[] STYLEABLE_47;
	public static final int[] STYLEABLE_48;
	public static final int[] STYLEABLE_49;
	public static final int[] STYLEABLE_50;
	public static final int[] STYLEABLE_51;
	public static final int[] STYLEABLE_52;
	public static final int[] STYLEABLE_53;
	public static final int[] STYLEABLE_54;
	public static final int[] STYLEABLE_55;
	public static final int[] STYLEABLE_56;
	public static final int[] STYLEABLE_57;
	public static final int[] STYLEABLE_58;
	public static final int[] STYLEABLE_59;
	public static final int[] STYLEABLE_60;
	public static final int[] STYLEABLE_61;
	public static final int[] STYLEABLE_62;
	public static final int[] STYLEABLE_63;
	public static final int[] STYLEABLE_64;
	public static final int[] STYLEABLE_65;
	public static final int[] STYLEABLE_66;
	public static final int[] STYLEABLE_67;
	public static final int[] STYLEABLE_68;
	public static final int[] STYLEABLE_69;
	public static final int[] STYLEABLE_70;
	public static final int[] STYLEABLE_71;
	public static final int[] STYLEABLE_72;
	public static final int[] STYLEABLE_73;
	public static final int[] STYLEABLE_74;
	public static final int[] STYLEABLE_75;
	public static final int[] STYLEABLE_76;
	public static final int[] STYLEABLE_77;
	public static final int[] STYLEABLE_78;
	public static final int[] STYLEABLE_79;
	public static final int[] STYLEABLE_80;
	public static final int[] STYLEABLE_81;
	public static final int[] STYLEABLE_82;
	public static final int[] STYLEABLE_83;
	public static final int[] STYLEABLE_84;
	public static final int[] STYLEABLE_85;
	public static final int[] STYLEABLE_86;
	public static final int[] STYLEABLE_87;
	public static final int[] STYLEABLE_88;
	public static final int[] STYLEABLE_89;
	public static final int[] STYLEABLE_90;
	public static final int[] STYLEABLE_91;
	public static final int[] STYLEABLE_92;
	public static final int[] STYLEABLE_93;
	public static final int[] STYLEABLE_94;
	public static final int[] STYLEABLE_95;
	public static final int[] STYLEABLE_96;
	public static final int[] STYLEABLE_97;
	public static final int[] STYLEABLE_98;
	public static final int[] STYLEABLE_99;
	public static final int[] STYLEABLE_100;
	public static final int[] STYLEABLE_101;
	public static final int[] STYLEABLE_102;
	public static final int[] STYLEABLE_103;
	public static final int[] STYLEABLE_104;
	public static final int[] STYLEABLE_105;
	public static final int[] STYLEABLE_106;
	public static final int[] STYLEABLE_107;
	public static final int[] STYLEABLE_108;
	public static final int[] STYLEABLE_109;
	public static final int[] STYLEABLE_110;
	public static final int[] STYLEABLE_111;
	public static final int[] STYLEABLE_112;
	public static final int[] STYLEABLE_113;
	public static final int[] STYLEABLE_114;
	public static final int[] STYLEABLE_115;
	public static final int[] STYLEABLE_116;
	public static final int[] STYLEABLE_117;
	public static final int[] STYLEABLE_118;
	public static final int[] STYLEABLE_119;
	public static final int[] STYLEABLE_120;
	public static final int[] STYLEABLE_121;
	public static final int[] STYLEABLE_122;
	public static final int[] STYLEABLE_123;
	public static final int[] STYLEABLE_124;
	public static final int[] STYLEABLE_125;
	public static final int[] STYLEABLE_126;
	public static final int[] STYLEABLE_127;
	public static final int[] STYLEABLE_128;
	public static final int[] STYLEABLE_129;
	public static final int[] STYLEABLE_130;
	public static final int[] STYLEABLE_131;
	public static final int[] STYLEABLE_132;
	public static final int[] STYLEABLE_133;
	public static final int[] STYLEABLE_134;
	public static final int[] STYLEABLE_135;
	public static final int[] STYLEABLE_136;
	public static final int[] STYLEABLE_137;
	public static final int[] STYLEABLE_138;
	public static final int[] STYLEABLE_139;
	public static final int[] STYLEABLE_140;
	public static final int[] STYLEABLE_141;
	public static final int[] STYLEABLE_142;
	public static final int[] STYLEABLE_143;

	/**
	 * The static block runs once, when the class is initialized, and the JVM guards that
	 * initialization so the fields are fully set before any other thread reads them. Because the
	 * finals get their values here rather than in their declarations, they are not constant
	 * variables. As a result they cannot be used as switch case labels, and other classes read
	 * them at run time instead of copying the numbers in at compile time. Each blank final must be
	 * assigned exactly once in this block, or compilation fails.
	 */
	static
	{
		// The index assignments come first, and the arrays are filled afterwards. Every value here
		// is a literal and no assignment reads another field, so reordering the statements within
		// the block does not change any result.
		STYLEABLE_24_INDEX_12 = 12;
		STYLEABLE_30_INDEX_33 = 33;
		STYLEABLE_72_INDEX_2 = 2;
		STYLEABLE_78_INDEX_3 = 3;
		STYLEABLE_102_INDEX_13 = 13;
		STYLEABLE_118_INDEX_3 = 3;
		STYLEABLE_130_INDEX_26 = 26;
		STYLEABLE_133_INDEX_34 = 34;
		STYLEABLE_24_INDEX_13 = 13;
		STYLEABLE_30_INDEX_34 = 34;
		STYLEABLE_72_INDEX_3 = 3;
		STYLEABLE_78_INDEX_4 = 4;
		STYLEABLE_89_INDEX_0 = 0;
		STYLEABLE_102_INDEX_14 = 14;
		STYLEABLE_118_INDEX_4 = 4;
		STYLEABLE_133_INDEX_35 = 35;
		STYLEABLE_24_INDEX_14 = 14;
		STYLEABLE_30_INDEX_35 = 35;
		STYLEABLE_72_INDEX_4 = 4;
		STYLEABLE_78_INDEX_5 = 5;
		STYLEABLE_89_INDEX_1 = 1;
		STYLEABLE_102_INDEX_15 = 15;
		STYLEABLE_118_INDEX_5 = 5;
		STYLEABLE_131_INDEX_0 = 0;
		STYLEABLE_133_INDEX_36 = 36;
		STYLEABLE_24_INDEX_15 = 15;
		STYLEABLE_30_INDEX_36 = 36;
		STYLEABLE_78_INDEX_6 = 6;
		STYLEABLE_89_INDEX_2 = 2;
		STYLEABLE_102_INDEX_16 = 16;
		STYLEABLE_118_INDEX_6 = 6;
		STYLEABLE_131_INDEX_1 = 1;
		STYLEABLE_133_INDEX_37 = 37;
		STYLEABLE_24_INDEX_16 = 16;
		STYLEABLE_30_INDEX_37 = 37;
		STYLEABLE_78_INDEX_7 = 7;
		STYLEABLE_89_INDEX_3 = 3;
		STYLEABLE_102_INDEX_17 = 17;
		STYLEABLE_131_INDEX_2 = 2;
		STYLEABLE_133_INDEX_38 = 38;
		STYLEABLE_24_INDEX_17 = 17;
		STYLEABLE_30_INDEX_39 = 39;
		STYLEABLE_74_INDEX_0 = 0;
		STYLEABLE_78_INDEX_8 = 8;
		STYLEABLE_89_INDEX_4 = 4;
		STYLEABLE_102_INDEX_18 = 18;
		STYLEABLE_131_INDEX_3 = 3;
		STYLEABLE_133_INDEX_39 = 39;
		STYLEABLE_20_INDEX_0 = 0;
		STYLEABLE_24_INDEX_18 = 18;
		STYLEABLE_30_INDEX_40 = 40;
		STYLEABLE_49_INDEX_0 = 0;
		STYLEABLE_74_INDEX_1 = 1;
		STYLEABLE_78_INDEX_9 = 9;
		STYLEABLE_102_INDEX_19 = 19;
		STYLEABLE_131_INDEX_4 = 4;
		STYLEABLE_133_INDEX_40 = 40;
		STYLEABLE_20_INDEX_1 = 1;
		STYLEABLE_24_INDEX_19 = 19;
		STYLEABLE_30_INDEX_41 = 41;
		STYLEABLE_49_INDEX_1 = 1;
		STYLEABLE_74_INDEX_2 = 2;
		STYLEABLE_102_INDEX_20 = 20;
		STYLEABLE_121_INDEX_0 = 0;
		STYLEABLE_131_INDEX_5 = 5;
		STYLEABLE_133_INDEX_41 = 41;
		STYLEABLE_20_INDEX_2 = 2;
		STYLEABLE_24_INDEX_20 = 20;
		STYLEABLE_74_INDEX_3 = 3;
		STYLEABLE_79_INDEX_0 = 0;
		STYLEABLE_102_INDEX_21 = 21;
		STYLEABLE_121_INDEX_1 = 1;
		STYLEABLE_131_INDEX_6 = 6;
		STYLEABLE_133_INDEX_42 = 42;
		STYLEABLE_20_INDEX_3 = 3;
		STYLEABLE_24_INDEX_21 = 21;
		STYLEABLE_50_INDEX_0 = 0;
		STYLEABLE_74_INDEX_4 = 4;
		STYLEABLE_79_INDEX_1 = 1;
		STYLEABLE_102_INDEX_22 = 22;
		STYLEABLE_121_INDEX_2 = 2;
		STYLEABLE_131_INDEX_7 = 7;
		STYLEABLE_133_INDEX_43 = 43;
		STYLEABLE_20_INDEX_4 = 4;
		STYLEABLE_24_INDEX_23 = 23;
		STYLEABLE_50_INDEX_1 = 1;
		STYLEABLE_74_INDEX_5 = 5;
		STYLEABLE_79_INDEX_2 = 2;
		STYLEABLE_102_INDEX_23 = 23;
		STYLEABLE_121_INDEX_3 = 3;
		STYLEABLE_131_INDEX_8 = 8;
		STYLEABLE_133_INDEX_44 = 44;
		STYLEABLE_20_INDEX_5 = 5;
		STYLEABLE_33_INDEX_0 = 0;
		STYLEABLE_50_INDEX_2 = 2;
		STYLEABLE_74_INDEX_6 = 6;
		STYLEABLE_79_INDEX_3 = 3;
		STYLEABLE_102_INDEX_24 = 24;
		STYLEABLE_121_INDEX_4 = 4;
		STYLEABLE_131_INDEX_9 = 9;
		STYLEABLE_133_INDEX_45 = 45;
		STYLEABLE_20_INDEX_6 = 6;
		STYLEABLE_33_INDEX_1 = 1;
		STYLEABLE_50_INDEX_3 = 3;
		STYLEABLE_79_INDEX_4 = 4;
		STYLEABLE_102_INDEX_25 = 25;
		STYLEABLE_121_INDEX_5 = 5;
		STYLEABLE_131_INDEX_10 = 10;
		STYLEABLE_133_INDEX_46 = 46;
		STYLEABLE_20_INDEX_7 = 7;
		STYLEABLE_50_INDEX_4 = 4;
		STYLEABLE_75_INDEX_0 = 0;
		STYLEABLE_79_INDEX_5 = 5;
		STYLEABLE_102_INDEX_26 = 26;
		STYLEABLE_121_INDEX_6 = 6;
		STYLEABLE_131_INDEX_12 = 12;
		STYLEABLE_133_INDEX_47 = 47;
		STYLEABLE_20_INDEX_8 = 8;
		STYLEABLE_27_INDEX_3 = 3;
		STYLEABLE_34_INDEX_0 = 0;
		STYLEABLE_50_INDEX_5 = 5;
		STYLEABLE_75_INDEX_1 = 1;
		STYLEABLE_79_INDEX_6 = 6;
		STYLEABLE_102_INDEX_27 = 27;
		STYLEABLE_121_INDEX_7 = 7;
		STYLEABLE_131_INDEX_14 = 14;
		STYLEABLE_133_INDEX_48 = 48;
		STYLEABLE_20_INDEX_9 = 9;
		STYLEABLE_34_INDEX_1 = 1;
		STYLEABLE_50_INDEX_6 = 6;
		STYLEABLE_75_INDEX_2 = 2;
		STYLEABLE_79_INDEX_7 = 7;
		STYLEABLE_102_INDEX_28 = 28;
		STYLEABLE_121_INDEX_8 = 8;
		STYLEABLE_133_INDEX_49 = 49;
		STYLEABLE_20_INDEX_10 = 10;
		STYLEABLE_28_INDEX_0 = 0;
		STYLEABLE_34_INDEX_2 = 2;
		STYLEABLE_50_INDEX_7 = 7;
		STYLEABLE_75_INDEX_3 = 3;
		STYLEABLE_79_INDEX_11 = 11;
		STYLEABLE_99_INDEX_0 = 0;
		STYLEABLE_102_INDEX_31 = 31;
		STYLEABLE_121_INDEX_9 = 9;
		STYLEABLE_132_INDEX_0 = 0;
		STYLEABLE_133_INDEX_50 = 50;
		STYLEABLE_20_INDEX_11 = 11;
		STYLEABLE_50_INDEX_8 = 8;
		STYLEABLE_75_INDEX_4 = 4;
		STYLEABLE_79_INDEX_12 = 12;
		STYLEABLE_99_INDEX_1 = 1;
		STYLEABLE_102_INDEX_32 = 32;
		STYLEABLE_133_INDEX_51 = 51;
		STYLEABLE_20_INDEX_12 = 12;
		STYLEABLE_35_INDEX_0 = 0;
		STYLEABLE_50_INDEX_9 = 9;
		STYLEABLE_75_INDEX_5 = 5;
		STYLEABLE_99_INDEX_2 = 2;
		STYLEABLE_102_INDEX_33 = 33;
		STYLEABLE_133_INDEX_0 = 0;
		STYLEABLE_133_INDEX_52 = 52;
		STYLEABLE_20_INDEX_13 = 13;
		STYLEABLE_30_INDEX_0 = 0;
		STYLEABLE_35_INDEX_1 = 1;
		STYLEABLE_50_INDEX_10 = 10;
		STYLEABLE_75_INDEX_6 = 6;
		STYLEABLE_80_INDEX_0 = 0;
		STYLEABLE_99_INDEX_3 = 3;
		STYLEABLE_102_INDEX_34 = 34;
		STYLEABLE_133_INDEX_1 = 1;
		STYLEABLE_133_INDEX_53 = 53;
		STYLEABLE_20_INDEX_14 = 14;
		STYLEABLE_30_INDEX_1 = 1;
		STYLEABLE_35_INDEX_2 = 2;
		STYLEABLE_50_INDEX_11 = 11;
		STYLEABLE_75_INDEX_7 = 7;
		STYLEABLE_80_INDEX_1 = 1;
		STYLEABLE_99_INDEX_4 = 4;
		STYLEABLE_102_INDEX_35 = 35;
		STYLEABLE_133_INDEX_2 = 2;
		STYLEABLE_133_INDEX_54 = 54;
		STYLEABLE_20_INDEX_15 = 15;
		STYLEABLE_30_INDEX_2 = 2;
		STYLEABLE_35_INDEX_3 = 3;
		STYLEABLE_50_INDEX_12 = 12;
		STYLEABLE_75_INDEX_8 = 8;
		STYLEABLE_80_INDEX_2 = 2;
		STYLEABLE_133_INDEX_3 = 3;
		STYLEABLE_133_INDEX_55 = 55;
		STYLEABLE_20_INDEX_16 = 16;
		STYLEABLE_30_INDEX_3 = 3;
		STYLEABLE_35_INDEX_4 = 4;
		STYLEABLE_50_INDEX_15 = 15;
		STYLEABLE_75_INDEX_9 = 9;
		STYLEABLE_80_INDEX_3 = 3;
		STYLEABLE_100_INDEX_0 = 0;
		STYLEABLE_133_INDEX_4 = 4;
		STYLEABLE_133_INDEX_56 = 56;
		STYLEABLE_20_INDEX_17 = 17;
		STYLEABLE_30_INDEX_4 = 4;
		STYLEABLE_35_INDEX_5 = 5;
		STYLEABLE_50_INDEX_16 = 16;
		STYLEABLE_75_INDEX_10 = 10;
		STYLEABLE_80_INDEX_4 = 4;
		STYLEABLE_100_INDEX_1 = 1;
		STYLEABLE_133_INDEX_5 = 5;
		STYLEABLE_133_INDEX_57 = 57;
		STYLEABLE_20_INDEX_18 = 18;
		STYLEABLE_30_INDEX_5 = 5;
		STYLEABLE_35_INDEX_6 = 6;
		STYLEABLE_75_INDEX_11 = 11;
		STYLEABLE_80_INDEX_6 = 6;
		STYLEABLE_100_INDEX_2 = 2;
		STYLEABLE_133_INDEX_6 = 6;
		STYLEABLE_133_INDEX_58 = 58;
		STYLEABLE_20_INDEX_19 = 19;
		STYLEABLE_30_INDEX_6 = 6;
		STYLEABLE_35_INDEX_7 = 7;
		STYLEABLE_51_INDEX_0 = 0;
		STYLEABLE_75_INDEX_12 = 12;
		STYLEABLE_80_INDEX_7 = 7;
		STYLEABLE_100_INDEX_3 = 3;
		STYLEABLE_133_INDEX_7 = 7;
		STYLEABLE_133_INDEX_59 = 59;
		STYLEABLE_20_INDEX_20 = 20;
		STYLEABLE_30_INDEX_7 = 7;
		STYLEABLE_35_INDEX_8 = 8;
		STYLEABLE_75_INDEX_13 = 13;
		STYLEABLE_80_INDEX_8 = 8;
		STYLEABLE_100_INDEX_4 = 4;
		STYLEABLE_130_INDEX_0 = 0;
		STYLEABLE_133_INDEX_8 = 8;
		STYLEABLE_133_INDEX_60 = 60;
		STYLEABLE_20_INDEX_21 = 21;
		STYLEABLE_30_INDEX_8 = 8;
		STYLEABLE_35_INDEX_9 = 9;
		STYLEABLE_75_INDEX_14 = 14;
		STYLEABLE_80_INDEX_9 = 9;
		STYLEABLE_100_INDEX_5 = 5;
		STYLEABLE_108_INDEX_0 = 0;
		STYLEABLE_130_INDEX_1 = 1;
		STYLEABLE_133_INDEX_9 = 9;
		STYLEABLE_133_INDEX_61 = 61;
		STYLEABLE_20_INDEX_22 = 22;
		STYLEABLE_30_INDEX_9 = 9;
		STYLEABLE_35_INDEX_10 = 10;
		STYLEABLE_75_INDEX_15 = 15;
		STYLEABLE_80_INDEX_10 = 10;
		STYLEABLE_100_INDEX_6 = 6;
		STYLEABLE_130_INDEX_2 = 2;
		STYLEABLE_133_INDEX_10 = 10;
		STYLEABLE_133_INDEX_64 = 64;
		STYLEABLE_20_INDEX_23 = 23;
		STYLEABLE_30_INDEX_10 = 10;
		STYLEABLE_35_INDEX_11 = 11;
		STYLEABLE_75_INDEX_16 = 16;
		STYLEABLE_100_INDEX_7 = 7;
		STYLEABLE_130_INDEX_3 = 3;
		STYLEABLE_133_INDEX_11 = 11;
		STYLEABLE_133_INDEX_65 = 65;
		STYLEABLE_20_INDEX_24 = 24;
		STYLEABLE_30_INDEX_11 = 11;
		STYLEABLE_35_INDEX_12 = 12;
		STYLEABLE_55_INDEX_0 = 0;
		STYLEABLE_75_INDEX_19 = 19;
		STYLEABLE_100_INDEX_8 = 8;
		STYLEABLE_130_INDEX_4 = 4;
		STYLEABLE_133_INDEX_12 = 12;
		STYLEABLE_133_INDEX_66 = 66;
		STYLEABLE_20_INDEX_25 = 25;
		STYLEABLE_30_INDEX_12 = 12;
		STYLEABLE_35_INDEX_13 = 13;
		STYLEABLE_55_INDEX_1 = 1;
		STYLEABLE_75_INDEX_20 = 20;
		STYLEABLE_82_INDEX_0 = 0;
		STYLEABLE_100_INDEX_9 = 9;
		STYLEABLE_111_INDEX_0 = 0;
		STYLEABLE_130_INDEX_5 = 5;
		STYLEABLE_133_INDEX_13 = 13;
		STYLEABLE_133_INDEX_67 = 67;
		STYLEABLE_20_INDEX_26 = 26;
		STYLEABLE_30_INDEX_13 = 13;
		STYLEABLE_35_INDEX_14 = 14;
		STYLEABLE_55_INDEX_2 = 2;
		STYLEABLE_75_INDEX_21 = 21;
		STYLEABLE_82_INDEX_1 = 1;
		STYLEABLE_100_INDEX_10 = 10;
		STYLEABLE_130_INDEX_6 = 6;
		STYLEABLE_133_INDEX_14 = 14;
		STYLEABLE_133_INDEX_68 = 68;
		STYLEABLE_30_INDEX_14 = 14;
		STYLEABLE_35_INDEX_15 = 15;
		STYLEABLE_82_INDEX_2 = 2;
		STYLEABLE_100_INDEX_11 = 11;
		STYLEABLE_112_INDEX_0 = 0;
		STYLEABLE_130_INDEX_7 = 7;
		STYLEABLE_133_INDEX_15 = 15;
		STYLEABLE_133_INDEX_69 = 69;
		STYLEABLE_30_INDEX_15 = 15;
		STYLEABLE_35_INDEX_16 = 16;
		STYLEABLE_76_INDEX_0 = 0;
		STYLEABLE_82_INDEX_3 = 3;
		STYLEABLE_100_INDEX_12 = 12;
		STYLEABLE_130_INDEX_8 = 8;
		STYLEABLE_133_INDEX_16 = 16;
		STYLEABLE_133_INDEX_70 = 70;
		STYLEABLE_30_INDEX_16 = 16;
		STYLEABLE_35_INDEX_17 = 17;
		STYLEABLE_76_INDEX_1 = 1;
		STYLEABLE_82_INDEX_4 = 4;
		STYLEABLE_100_INDEX_13 = 13;
		STYLEABLE_113_INDEX_0 = 0;
		STYLEABLE_130_INDEX_9 = 9;
		STYLEABLE_133_INDEX_17 = 17;
		STYLEABLE_133_INDEX_71 = 71;
		STYLEABLE_23_INDEX_0 = 0;
		STYLEABLE_30_INDEX_17 = 17;
		STYLEABLE_35_INDEX_18 = 18;
		STYLEABLE_76_INDEX_2 = 2;
		STYLEABLE_100_INDEX_14 = 14;
		STYLEABLE_130_INDEX_10 = 10;
		STYLEABLE_133_INDEX_18 = 18;
		STYLEABLE_133_INDEX_72 = 72;
		STYLEABLE_11_INDEX_0 = 0;
		STYLEABLE_23_INDEX_1 = 1;
		STYLEABLE_30_INDEX_18 = 18;
		STYLEABLE_35_INDEX_19 = 19;
		STYLEABLE_76_INDEX_3 = 3;
		STYLEABLE_83_INDEX_0 = 0;
		STYLEABLE_100_INDEX_15 = 15;
		STYLEABLE_130_INDEX_11 = 11;
		STYLEABLE_133_INDEX_19 = 19;
		STYLEABLE_133_INDEX_73 = 73;
		STYLEABLE_11_INDEX_1 = 1;
		STYLEABLE_23_INDEX_2 = 2;
		STYLEABLE_30_INDEX_19 = 19;
		STYLEABLE_35_INDEX_20 = 20;
		STYLEABLE_83_INDEX_1 = 1;
		STYLEABLE_130_INDEX_12 = 12;
		STYLEABLE_133_INDEX_20 = 20;
		STYLEABLE_11_INDEX_2 = 2;
		STYLEABLE_30_INDEX_20 = 20;
		STYLEABLE_35_INDEX_21 = 21;
		STYLEABLE_77_INDEX_1 = 1;
		STYLEABLE_116_INDEX_0 = 0;
		STYLEABLE_130_INDEX_13 = 13;
		STYLEABLE_133_INDEX_21 = 21;
		STYLEABLE_134_INDEX_0 = 0;
		STYLEABLE_11_INDEX_3 = 3;
		STYLEABLE_24_INDEX_0 = 0;
		STYLEABLE_30_INDEX_21 = 21;
		STYLEABLE_35_INDEX_22 = 22;
		STYLEABLE_77_INDEX_2 = 2;
		STYLEABLE_84_INDEX_0 = 0;
		STYLEABLE_102_INDEX_1 = 1;
		STYLEABLE_116_INDEX_1 = 1;
		STYLEABLE_130_INDEX_14 = 14;
		STYLEABLE_133_INDEX_22 = 22;
		STYLEABLE_134_INDEX_1 = 1;
		STYLEABLE_11_INDEX_4 = 4;
		STYLEABLE_24_INDEX_1 = 1;
		STYLEABLE_30_INDEX_22 = 22;
		STYLEABLE_35_INDEX_23 = 23;
		STYLEABLE_77_INDEX_3 = 3;
		STYLEABLE_84_INDEX_1 = 1;
		STYLEABLE_102_INDEX_2 = 2;
		STYLEABLE_116_INDEX_2 = 2;
		STYLEABLE_130_INDEX_15 = 15;
		STYLEABLE_133_INDEX_23 = 23;
		STYLEABLE_134_INDEX_2 = 2;
		STYLEABLE_11_INDEX_5 = 5;
		STYLEABLE_24_INDEX_2 = 2;
		STYLEABLE_30_INDEX_23 = 23;
		STYLEABLE_77_INDEX_4 = 4;
		STYLEABLE_102_INDEX_3 = 3;
		STYLEABLE_116_INDEX_3 = 3;
		STYLEABLE_130_INDEX_16 = 16;
		STYLEABLE_133_INDEX_24 = 24;
		STYLEABLE_11_INDEX_6 = 6;
		STYLEABLE_24_INDEX_3 = 3;
		STYLEABLE_30_INDEX_24 = 24;
		STYLEABLE_36_INDEX_0 = 0;
		STYLEABLE_77_INDEX_5 = 5;
		STYLEABLE_102_INDEX_4 = 4;
		STYLEABLE_116_INDEX_4 = 4;
		STYLEABLE_130_INDEX_17 = 17;
		STYLEABLE_133_INDEX_25 = 25;
		STYLEABLE_11_INDEX_7 = 7;
		STYLEABLE_24_INDEX_4 = 4;
		STYLEABLE_30_INDEX_25 = 25;
		STYLEABLE_36_INDEX_1 = 1;
		STYLEABLE_77_INDEX_7 = 7;
		STYLEABLE_86_INDEX_0 = 0;
		STYLEABLE_102_INDEX_5 = 5;
		STYLEABLE_116_INDEX_5 = 5;
		STYLEABLE_130_INDEX_18 = 18;
		STYLEABLE_133_INDEX_26 = 26;
		STYLEABLE_11_INDEX_8 = 8;
		STYLEABLE_24_INDEX_5 = 5;
		STYLEABLE_30_INDEX_26 = 26;
		STYLEABLE_77_INDEX_8 = 8;
		STYLEABLE_86_INDEX_1 = 1;
		STYLEABLE_102_INDEX_6 = 6;
		STYLEABLE_116_INDEX_6 = 6;
		STYLEABLE_130_INDEX_19 = 19;
		STYLEABLE_133_INDEX_27 = 27;
		STYLEABLE_24_INDEX_6 = 6;
		STYLEABLE_30_INDEX_27 = 27;
		STYLEABLE_77_INDEX_9 = 9;
		STYLEABLE_86_INDEX_2 = 2;
		STYLEABLE_102_INDEX_7 = 7;
		STYLEABLE_116_INDEX_7 = 7;
		STYLEABLE_130_INDEX_20 = 20;
		STYLEABLE_133_INDEX_28 = 28;
		STYLEABLE_24_INDEX_7 = 7;
		STYLEABLE_30_INDEX_28 = 28;
		STYLEABLE_77_INDEX_10 = 10;
		STYLEABLE_102_INDEX_8 = 8;
		STYLEABLE_116_INDEX_8 = 8;
		STYLEABLE_130_INDEX_21 = 21;
		STYLEABLE_133_INDEX_29 = 29;
		STYLEABLE_13_INDEX_0 = 0;
		STYLEABLE_24_INDEX_8 = 8;
		STYLEABLE_30_INDEX_29 = 29;
		STYLEABLE_87_INDEX_0 = 0;
		STYLEABLE_102_INDEX_9 = 9;
		STYLEABLE_116_INDEX_9 = 9;
		STYLEABLE_130_INDEX_22 = 22;
		STYLEABLE_133_INDEX_30 = 30;
		STYLEABLE_13_INDEX_1 = 1;
		STYLEABLE_24_INDEX_9 = 9;
		STYLEABLE_30_INDEX_30 = 30;
		STYLEABLE_78_INDEX_0 = 0;
		STYLEABLE_87_INDEX_1 = 1;
		STYLEABLE_102_INDEX_10 = 10;
		STYLEABLE_130_INDEX_23 = 23;
		STYLEABLE_133_INDEX_31 = 31;
		STYLEABLE_13_INDEX_2 = 2;
		STYLEABLE_24_INDEX_10 = 10;
		STYLEABLE_30_INDEX_31 = 31;
		STYLEABLE_72_INDEX_0 = 0;
		STYLEABLE_78_INDEX_1 = 1;
		STYLEABLE_87_INDEX_2 = 2;
		STYLEABLE_102_INDEX_11 = 11;
		STYLEABLE_130_INDEX_24 = 24;
		STYLEABLE_133_INDEX_32 = 32;
		STYLEABLE_24_INDEX_11 = 11;
		STYLEABLE_30_INDEX_32 = 32;
		STYLEABLE_72_INDEX_1 = 1;
		STYLEABLE_78_INDEX_2 = 2;
		STYLEABLE_102_INDEX_12 = 12;
		STYLEABLE_118_INDEX_2 = 2;
		STYLEABLE_130_INDEX_25 = 25;
		STYLEABLE_133_INDEX_33 = 33;
		// STYLEABLE_1 gets 29 elements, and no index constant here names any of its positions. All
		// literals in this block fit in an int, since the largest, 2130970104, is below
		// Integer.MAX_VALUE, 2147483647.
		STYLEABLE_1 = new int[]{2130968671, 2130968678, 2130968679, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934,
				2130968935, 2130969016, 2130969063, 2130969064, 2130969107, 2130969252, 2130969260, 2130969266,
				2130969267, 2130969271, 2130969291, 2130969322, 2130969457, 2130969590, 2130969666, 2130969685,
				2130969686, 2130969866, 2130969870, 2130970015, 2130970029};
		// STYLEABLE_2 is a one-element array. Its value, 16842931, is also the first element of
		// STYLEABLE_44, STYLEABLE_69 and STYLEABLE_102.
		STYLEABLE_2 = new int[]{16842931};
		STYLEABLE_3 = new int[]{16843071};
		// An empty array, created with length 0 rather than left null, so calls such as
		// STYLEABLE_4.length return 0 instead of throwing NullPointerException.
		STYLEABLE_4 = new int[0];
		STYLEABLE_5 = new int[]{2130968671, 2130968678, 2130968843, 2130969252, 2130969870, 2130970029};
		STYLEABLE_6 = new int[]{2130969139, 2130969303};
		STYLEABLE_7 = new int[]{16842994, 2130968749, 2130968752, 2130969446, 2130969447, 2130969586, 2130969798, 2130969806};
		// STYLEABLE_8 holds the same six values, in the same order, as STYLEABLE_124. The two
		// arrays are separate objects, so STYLEABLE_8 == STYLEABLE_124 is false while
		// java.util.Arrays.equals on them is true, and a write to one does not show in the other.
		STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		STYLEABLE_9 = new int[]{16842960, 16843161};
		STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};
		// STYLEABLE_11 has nine elements, matching its constants 0 to 8. For example,
		// STYLEABLE_11_INDEX_3 reads 2130969107, and STYLEABLE_11_INDEX_8 reads 2130969855.
		STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130969107, 2130969141, 2130969435, 2130969436, 2130969437,
				2130969855};
		STYLEABLE_12 = new int[]{2130969846, 2130969847, 2130969851, 2130969852};
		// Positions 0 to 2 of this three-element array are the values 2130969431, 2130969432 and
		// 2130969433, read by STYLEABLE_13_INDEX_0 to STYLEABLE_13_INDEX_2.
		STYLEABLE_13 = new int[]{2130969431, 2130969432, 2130969433};
		// Like STYLEABLE_4, STYLEABLE_14 is a zero-length array, so it has no valid position.
		STYLEABLE_14 = new int[0];
		STYLEABLE_15 = new int[]{16843033, 2130969833, 2130970012, 2130970013};
		STYLEABLE_16 = new int[]{16843074, 2130970005, 2130970006, 2130970007};
		STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		STYLEABLE_18 = new int[]{16842804, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130969085, 2130969086,
				2130969087, 2130969088, 2130969090, 2130969091, 2130969092, 2130969093, 2130969111, 2130969181,
				2130969217, 2130969227, 2130969353, 2130969439, 2130969920, 2130969975};
		// STYLEABLE_19 is one of the largest arrays in the class, and no index constant names its
		// positions. Within it the values rise from 16842839 up to 2130970101.
		STYLEABLE_19 = new int[]{16842839, 16842926, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
				2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968606,
				2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614,
				2130968615, 2130968616, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622,
				2130968623, 2130968624, 2130968630, 2130968634, 2130968635, 2130968636, 2130968637, 2130968662,
				2130968722, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968754, 2130968755,
				2130968784, 2130968795, 2130968856, 2130968857, 2130968858, 2130968860, 2130968861, 2130968862,
				2130968863, 2130968888, 2130968890, 2130968912, 2130968945, 2130969054, 2130969059, 2130969060,
				2130969066, 2130969071, 2130969098, 2130969099, 2130969103, 2130969104, 2130969106, 2130969266,
				2130969285, 2130969442, 2130969443, 2130969444, 2130969445, 2130969448, 2130969449, 2130969450,
				2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969623, 2130969624,
				2130969625, 2130969665, 2130969667, 2130969695, 2130969697, 2130969698, 2130969699, 2130969739,
				2130969744, 2130969746, 2130969747, 2130969819, 2130969820, 2130969883, 2130969943, 2130969945,
				2130969946, 2130969947, 2130969949, 2130969950, 2130969951, 2130969952, 2130969963, 2130969964,
				2130970032, 2130970033, 2130970035, 2130970036, 2130970077, 2130970092, 2130970093, 2130970094,
				2130970095, 2130970096, 2130970097, 2130970098, 2130970099, 2130970100, 2130970101};
		// STYLEABLE_20 has 27 elements, and the constants STYLEABLE_20_INDEX_0 to
		// STYLEABLE_20_INDEX_26 cover every one. For example, position 18 reads 2130969268, and
		// position 26 reads 2130970076.
		STYLEABLE_20 = new int[]{2130968660, 2130968672, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968688,
				2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
				2130968697, 2130968698, 2130969268, 2130969269, 2130969350, 2130969516, 2130969520, 2130969597,
				2130969599, 2130970075, 2130970076};
		STYLEABLE_21 = new int[]{16843065, 2130969257, 2130969293, 2130969301, 2130969530, 2130969789, 2130969791, 2130970044,
				2130970047, 2130970054};
		STYLEABLE_22 = new int[]{2130968632, 2130968680, 2130969107, 2130969159, 2130969160, 2130969161, 2130969162, 2130969164,
				2130969165, 2130969166, 2130969261, 2130969525, 2130969589, 2130969614, 2130969616, 2130969617,
				2130969709};
		STYLEABLE_23 = new int[]{16843072, 2130968920, 2130969316, 2130969754, 2130969762};
		// STYLEABLE_24 has 24 elements. Positions 21 and 22 hold 2130969754 and 2130969762, and
		// position 23, the last, holds 2130969787. Inserting a value in this literal shifts every
		// later position and leaves the STYLEABLE_24 constants pointing one element off.
		STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130968680, 2130968705, 2130968706, 2130968707, 2130968708,
				2130968709, 2130968711, 2130968712, 2130968713, 2130968714, 2130969235, 2130969462, 2130969463,
				2130969464, 2130969614, 2130969616, 2130969617, 2130969621, 2130969754, 2130969762, 2130969787};
		// STYLEABLE_25 is a one-element array; only position 0 is valid.
		STYLEABLE_25 = new int[]{2130968642};
		STYLEABLE_26 = new int[]{2130969693, 2130969785};
		// STYLEABLE_27 has 13 elements. The only named position here is STYLEABLE_27_INDEX_3,
		// which reads 2130968759, the fourth value.
		STYLEABLE_27 = new int[]{16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
				2130968936, 2130968937, 2130968939, 2130968940, 2130968942};
		// STYLEABLE_28 has 11 elements, and STYLEABLE_28_INDEX_0 reads its first, 2130968767.
		STYLEABLE_28 = new int[]{2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774,
				2130968775, 2130968776, 2130968777};
		STYLEABLE_29 = new int[]{16843016, 2130968781, 2130968782, 2130968783};
		// STYLEABLE_30 has 42 elements, at positions 0 to 41. Positions 0 to 6 hold the smaller
		// numbers starting with 16842804, and positions 7 onward hold the values from 2130968787
		// upward. Position 33 reads 2130969258, and position 41 reads 2130969980.
		STYLEABLE_30 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968787, 2130968788,
				2130968792, 2130968793, 2130968796, 2130968797, 2130968798, 2130968800, 2130968801, 2130968802,
				2130968803, 2130968804, 2130968805, 2130968806, 2130968811, 2130968812, 2130968813, 2130968815,
				2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130969126,
				2130969258, 2130969272, 2130969277, 2130969712, 2130969754, 2130969762, 2130969794, 2130969965,
				2130969980};
		STYLEABLE_31 = new int[]{2130968786, 2130968807, 2130968808, 2130968809, 2130969749, 2130969807, 2130969809};
		STYLEABLE_32 = new int[]{2130969294, 2130969296, 2130969300};
		STYLEABLE_33 = new int[]{2130968832, 2130968835};
		STYLEABLE_34 = new int[]{2130968833, 2130969494, 2130969750};
		// STYLEABLE_35 has 24 elements, at positions 0 to 23, all of them named by constants.
		// Position 23 reads 2130970031.
		STYLEABLE_35 = new int[]{2130968847, 2130968848, 2130968849, 2130968943, 2130969143, 2130969144, 2130969145, 2130969146,
				2130969147, 2130969148, 2130969149, 2130969150, 2130969158, 2130969229, 2130969519, 2130969723,
				2130969725, 2130969856, 2130970015, 2130970017, 2130970018, 2130970025, 2130970028, 2130970031};
		STYLEABLE_36 = new int[]{2130969362, 2130969363};
		STYLEABLE_37 = new int[]{16843173, 16843551, 16844359, 2130968643, 2130969346};
		STYLEABLE_38 = new int[]{16843015, 2130968746, 2130968756, 2130968757};
		// STYLEABLE_39 and the similar STYLEABLE_40 and STYLEABLE_42 share long runs of equal
		// values, but each is a separate literal. Editing one therefore does not change the
		// others, and no index constant names their positions.
		STYLEABLE_39 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968647, 2130968650,
				2130968700, 2130968701, 2130968702, 2130968779, 2130968925, 2130968926, 2130969084, 2130969197,
				2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
				2130969206, 2130969207, 2130969208, 2130969209, 2130969211, 2130969212, 2130969213, 2130969214,
				2130969215, 2130969248, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
				2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380,
				2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388,
				2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396,
				2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404,
				2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412,
				2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421,
				2130969422, 2130969426, 2130969434, 2130969580, 2130969581, 2130969631, 2130969657, 2130969663,
				2130969688, 2130969689, 2130969690, 2130970057, 2130970059, 2130970061, 2130970082};
		STYLEABLE_40 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
				16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
				16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968700, 2130968701, 2130968702,
				2130968779, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968922, 2130968925,
				2130968926, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
				2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969211, 2130969212,
				2130969213, 2130969214, 2130969215, 2130969248, 2130969356, 2130969367, 2130969368, 2130969369,
				2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
				2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
				2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
				2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
				2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
				2130969410, 2130969411, 2130969412, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
				2130969419, 2130969420, 2130969421, 2130969422, 2130969426, 2130969427, 2130969434};
		STYLEABLE_41 = new int[]{2130968928, 2130969662};
		STYLEABLE_42 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968647, 2130968650, 2130968700, 2130968701, 2130968702, 2130968779, 2130968921, 2130968925,
				2130968926, 2130969053, 2130969084, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
				2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
				2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969248, 2130969367, 2130969368,
				2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376,
				2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384,
				2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
				2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
				2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969409, 2130969410,
				2130969411, 2130969412, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419,
				2130969420, 2130969421, 2130969422, 2130969426, 2130969434, 2130969580, 2130969581, 2130969631,
				2130969657, 2130969663, 2130969690, 2130969844, 2130970059, 2130970061};
		STYLEABLE_43 = new int[]{2130969345, 2130969854};
		STYLEABLE_44 = new int[]{16842931, 2130969359, 2130969360, 2130969361, 2130969413, 2130969424, 2130969425};
		STYLEABLE_45 = new int[]{2130968659, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969017,
				2130969018, 2130969019, 2130969527};
		STYLEABLE_46 = new int[]{2130968656, 2130968657, 2130968699, 2130968855, 2130969089, 2130969234, 2130969818, 2130969986};
		STYLEABLE_47 = new int[]{2130969107};
		STYLEABLE_48 = new int[]{2130968846, 2130969107, 2130969151, 2130969152, 2130969258, 2130969794, 2130969799};
		// STYLEABLE_49 holds 2130968703 at position 0 and 2130968704 at position 1. Its constants
		// are 0 and 1.
		STYLEABLE_49 = new int[]{2130968703, 2130968704};
		// STYLEABLE_50 has 17 elements. Its constants read position 0 as 16842766, position 15 as
		// 2130969794 and position 16, the last, as 2130970069.
		STYLEABLE_50 = new int[]{16842766, 2130968680, 2130968681, 2130968721, 2130969107, 2130969126, 2130969167, 2130969172,
				2130969258, 2130969270, 2130969518, 2130969683, 2130969712, 2130969754, 2130969762, 2130969794,
				2130970069};
		// A one-element array whose only value equals position 0 of STYLEABLE_49, so
		// STYLEABLE_51_INDEX_0 and STYLEABLE_49_INDEX_0 read the same number.
		STYLEABLE_51 = new int[]{2130968703};
		STYLEABLE_52 = new int[]{2130969333, 2130969440};
		STYLEABLE_53 = new int[]{2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225};
		STYLEABLE_54 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969216, 2130969226, 2130969227, 2130969228,
				2130970066};
		STYLEABLE_55 = new int[]{16843017, 16843264, 2130969231};
		STYLEABLE_56 = new int[]{16842755, 16842960, 16842961};
		STYLEABLE_57 = new int[]{16842755, 16842961};
		STYLEABLE_58 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		STYLEABLE_59 = new int[]{16843173, 16844052};
		STYLEABLE_60 = new int[]{2130968645, 2130968715, 2130968740, 2130968944, 2130969005, 2130969286, 2130969287, 2130969288,
				2130969289, 2130969612, 2130969714, 2130969715, 2130969719, 2130970084};
		STYLEABLE_61 = new int[]{2130969462, 2130969463, 2130969464, 2130969614, 2130969616, 2130969617, 2130969619, 2130969621};
		STYLEABLE_62 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130969009, 2130969233, 2130969580, 2130969582, 2130970057, 2130970059,
				2130970061};
		STYLEABLE_63 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130969009, 2130969233, 2130969580, 2130969582, 2130970059, 2130970061, 2130970086,
				2130970087, 2130970088, 2130970089, 2130970090};
		STYLEABLE_64 = new int[]{2130969009, 2130969084, 2130969233, 2130969343, 2130969582, 2130969631, 2130969633, 2130969634,
				2130969635, 2130969636, 2130969811, 2130970059};
		STYLEABLE_65 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130969009, 2130969233, 2130969580, 2130969582, 2130970059, 2130970061, 2130970085,
				2130970086, 2130970087, 2130970088, 2130970089};
		STYLEABLE_66 = new int[]{2130969233, 2130969582, 2130969583, 2130969584, 2130969600, 2130969602, 2130969603, 2130970063,
				2130970064, 2130970065, 2130970079, 2130970080, 2130970081};
		STYLEABLE_67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968700, 2130968701, 2130968702, 2130968779, 2130968925, 2130968926, 2130969248, 2130969367,
				2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
				2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383,
				2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
				2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399,
				2130969400, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
				2130969409, 2130969410, 2130969411, 2130969412, 2130969414, 2130969415, 2130969416, 2130969417,
				2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969426, 2130969434, 2130969517,
				2130969522, 2130969529, 2130969533};
		STYLEABLE_68 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969064, 2130969069, 2130969523, 2130969792};
		STYLEABLE_69 = new int[]{16842931, 16842996, 16842997, 16843137};
		STYLEABLE_70 = new int[]{2130969290, 2130969295, 2130970053};
		STYLEABLE_71 = new int[]{16843436, 16843437};
		STYLEABLE_72 = new int[]{2130968673, 2130968674, 2130968675, 2130968676, 2130968680};
		STYLEABLE_73 = new int[]{2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471};
		STYLEABLE_74 = new int[]{16843296, 16843916, 2130969097, 2130969802, 2130969803, 2130969804, 2130969805};
		// STYLEABLE_75 has 22 elements. Position 16 reads 2130969712, positions 19 and 20 read
		// 2130969858 and 2130969859, and position 21, the last, reads 2130970030.
		STYLEABLE_75 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968680, 2130968681, 2130968953,
				2130969107, 2130969271, 2130969273, 2130969274, 2130969275, 2130969278, 2130969279, 2130969712,
				2130969754, 2130969762, 2130969858, 2130969859, 2130970030};
		STYLEABLE_76 = new int[]{16842766, 2130968785, 2130969749, 2130969809};
		STYLEABLE_77 = new int[]{16843277, 2130968680, 2130969040, 2130969041, 2130969042, 2130969043, 2130969596, 2130969696,
				2130970102, 2130970103, 2130970104};
		STYLEABLE_78 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969314, 2130969326, 2130969327, 2130969334,
				2130969335, 2130969340};
		// STYLEABLE_79 has 13 elements. Position 7 reads 2130969712 and position 11 reads
		// 2130969858, matching STYLEABLE_79_INDEX_7 and STYLEABLE_79_INDEX_11.
		STYLEABLE_79 = new int[]{16843237, 2130968761, 2130968787, 2130968789, 2130968790, 2130968791, 2130968792, 2130969712,
				2130969754, 2130969762, 2130969848, 2130969858, 2130969859};
		// STYLEABLE_80 has 11 elements. Position 5 holds 2130968756, the value that also opens
		// STYLEABLE_83, and position 10 holds 2130970072.
		STYLEABLE_80 = new int[]{16843015, 2130968746, 2130968748, 2130968750, 2130968751, 2130968756, 2130968778, 2130968794,
				2130969129, 2130969136, 2130970072};
		STYLEABLE_81 = new int[]{2130969849, 2130969850};
		STYLEABLE_82 = new int[]{2130969065, 2130969067, 2130969068, 2130969070, 2130969354};
		STYLEABLE_83 = new int[]{2130968756, 2130970072};
		STYLEABLE_84 = new int[]{2130969754, 2130969762};
		STYLEABLE_85 = new int[]{2130969990, 2130969991, 2130969992, 2130969993, 2130970048, 2130970049, 2130970050};
		// STYLEABLE_86 and STYLEABLE_87 below differ only at position 0, so code that reads only
		// positions 1 and 2 gets the same numbers from either array.
		STYLEABLE_86 = new int[]{16843958, 16844159, 2130969439};
		STYLEABLE_87 = new int[]{16842804, 16844159, 2130969439};
		STYLEABLE_88 = new int[]{2130968680, 2130968834, 2130969344};
		STYLEABLE_89 = new int[]{2130969458, 2130969460, 2130969589, 2130969867, 2130970016};
		STYLEABLE_90 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		STYLEABLE_91 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968605, 2130968625, 2130968627, 2130968644, 2130968929,
				2130969278, 2130969279, 2130969598, 2130969790, 2130970038};
		STYLEABLE_92 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969682, 2130969860};
		STYLEABLE_93 = new int[]{2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539};
		STYLEABLE_94 = new int[]{2130968647, 2130968650, 2130969084, 2130969579, 2130969581, 2130969631, 2130969688, 2130969689,
				2130969690, 2130970059};
		STYLEABLE_95 = new int[]{2130969601, 2130969604};
		STYLEABLE_96 = new int[]{2130968654, 2130969006, 2130969356, 2130969540, 2130969580, 2130969795};
		STYLEABLE_97 = new int[]{2130969044, 2130969357};
		STYLEABLE_98 = new int[]{2130969917, 2130969918, 2130969919};
		STYLEABLE_99 = new int[]{16843093, 16843097, 16843173, 2130969461, 2130969754};
		STYLEABLE_100 = new int[]{2130968628, 2130968680, 2130969107, 2130969312, 2130969313, 2130969318, 2130969319, 2130969323,
				2130969324, 2130969325, 2130969337, 2130969338, 2130969339, 2130969340, 2130969349, 2130969524};
		STYLEABLE_101 = new int[]{2130969251, 2130969321, 2130969526, 2130969614, 2130969619, 2130969621, 2130969754, 2130969762};
		// STYLEABLE_102 has 36 elements. Position 13 reads 2130969318, positions 29 and 30 hold
		// 2130969754 and 2130969762, and position 35, the last, reads 2130970039.
		STYLEABLE_102 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968724, 2130969067, 2130969068, 2130969095,
				2130969107, 2130969251, 2130969313, 2130969315, 2130969317, 2130969318, 2130969319, 2130969320,
				2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
				2130969336, 2130969338, 2130969340, 2130969341, 2130969524, 2130969754, 2130969762, 2130969861,
				2130969862, 2130969863, 2130969864, 2130970039};
		STYLEABLE_103 = new int[]{2130968830, 2130969916};
		STYLEABLE_104 = new int[]{2130968661, 2130969081, 2130969082, 2130969083, 2130969438, 2130969513, 2130969521, 2130969585,
				2130969594, 2130969606, 2130969713, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830,
				2130970040, 2130970041, 2130970042};
		STYLEABLE_105 = new int[]{16843126, 16843465, 2130969611};
		STYLEABLE_106 = new int[]{2130969845};
		STYLEABLE_107 = new int[]{16842972, 16843551, 2130969401, 2130969580, 2130970082};
		// STYLEABLE_108 holds 2130969494, the same value found at position 1 of STYLEABLE_34.
		STYLEABLE_108 = new int[]{2130969494};
		STYLEABLE_109 = new int[]{2130969531, 2130970074};
		STYLEABLE_110 = new int[]{2130969613, 2130969620};
		STYLEABLE_111 = new int[]{16842948, 16842987, 16842993, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
				2130969358, 2130969711, 2130969817, 2130969834};
		STYLEABLE_112 = new int[]{2130969306};
		STYLEABLE_113 = new int[]{2130968710};
		STYLEABLE_114 = new int[]{16842804, 16843087, 16843088, 2130968680, 2130969045, 2130969047, 2130969107, 2130969230,
				2130969259, 2130969589, 2130969858, 2130969859, 2130970014};
		STYLEABLE_115 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968648, 2130968649,
				2130968663, 2130968670, 2130968680, 2130968836, 2130968919, 2130969046, 2130969236, 2130969251,
				2130969259, 2130969280, 2130969355, 2130969691, 2130969692, 2130969736, 2130969737, 2130969738,
				2130969865, 2130969874, 2130970071, 2130970083};
		STYLEABLE_116 = new int[]{2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968955, 2130968956, 2130968957,
				2130968958, 2130968959};
		STYLEABLE_117 = new int[]{2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130969754,
				2130969762, 2130969858, 2130969859};
		// STYLEABLE_118 has eight elements. Its first three, 16843039, 16843040 and 16843840, and
		// its fifth, 2130968705, also open the first five slots of STYLEABLE_24, whose fourth is
		// likewise 2130968680, while STYLEABLE_118 positions 5 to 7 differ.
		STYLEABLE_118 = new int[]{16843039, 16843040, 16843840, 2130968680, 2130968705, 2130968947, 2130969754, 2130969762};
		STYLEABLE_119 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969249, 2130969250, 2130969347, 2130969348,
				2130969532, 2130969987, 2130969988, 2130969989, 2130969994, 2130969995, 2130969996, 2130970000,
				2130970001, 2130970002, 2130970003, 2130970004, 2130970008, 2130970009, 2130970010, 2130970044,
				2130970045, 2130970046, 2130970051, 2130970052, 2130970053};
		STYLEABLE_120 = new int[]{2130969813, 2130969814, 2130969815};
		STYLEABLE_121 = new int[]{16843039, 2130968626, 2130968652, 2130968677, 2130968680, 2130968681, 2130969107, 2130969514,
				2130969754, 2130969762};
		STYLEABLE_122 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969666};
		STYLEABLE_123 = new int[]{16842960, 2130968927};
		// STYLEABLE_124 repeats the contents of STYLEABLE_8 value for value, yet it is a separate
		// array object.
		STYLEABLE_124 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		STYLEABLE_125 = new int[]{16843161};
		STYLEABLE_126 = new int[]{2130969048};
		STYLEABLE_127 = new int[]{16843044, 16843045, 16843074, 2130969797, 2130969825, 2130969879, 2130969880, 2130969884,
				2130969997, 2130969998, 2130969999, 2130970043, 2130970055, 2130970056};
		STYLEABLE_128 = new int[]{2130970072};
		STYLEABLE_129 = new int[]{16842754, 16842994, 16843087};
		// STYLEABLE_130 has 27 elements that rise from 2130969887 to 2130969915.
		// STYLEABLE_130_INDEX_0 to STYLEABLE_130_INDEX_26 name each of them.
		STYLEABLE_130 = new int[]{2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894,
				2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902,
				2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969910, 2130969911,
				2130969913, 2130969914, 2130969915};
		// STYLEABLE_131 has 16 elements. Position 12 reads 2130969217, position 14 reads
		// 2130969920, and position 15, the last, reads 2130969975.
		STYLEABLE_131 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969217, 2130969227, 2130969920, 2130969975};
		STYLEABLE_132 = new int[]{2130969970};
		// STYLEABLE_133 has 74 elements, positions 0 to 73, each named by a STYLEABLE_133
		// constant. Position 34 reads 2130969130, position 62 reads 2130969754, and position 73
		// reads 2130969873.
		STYLEABLE_133 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968729, 2130968730,
				2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738,
				2130968739, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130969007,
				2130969008, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
				2130969123, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137,
				2130969138, 2130969142, 2130969253, 2130969254, 2130969255, 2130969256, 2130969262, 2130969263,
				2130969264, 2130969265, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969659,
				2130969660, 2130969661, 2130969679, 2130969680, 2130969681, 2130969754, 2130969762, 2130969837,
				2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969871, 2130969872,
				2130969873};
		// STYLEABLE_134 has three elements, read by STYLEABLE_134_INDEX_0 to STYLEABLE_134_INDEX_2
		// as 16842804, 2130969124 and 2130969125.
		STYLEABLE_134 = new int[]{16842804, 2130969124, 2130969125};
		STYLEABLE_135 = new int[]{16842927, 16843072, 2130968747, 2130968844, 2130968845, 2130968930, 2130968931, 2130968932,
				2130968933, 2130968934, 2130968935, 2130969457, 2130969459, 2130969515, 2130969524, 2130969587,
				2130969588, 2130969666, 2130969866, 2130969868, 2130969869, 2130970015, 2130970019, 2130970020,
				2130970021, 2130970022, 2130970023, 2130970024, 2130970026, 2130970027};
		STYLEABLE_136 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968680, 2130969793};
		STYLEABLE_137 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840, 2130970057};
		STYLEABLE_138 = new int[]{16842960, 2130968669, 2130968923, 2130968924, 2130969101, 2130969357, 2130969577, 2130969631,
				2130969835, 2130970058, 2130970060};
		STYLEABLE_139 = new int[]{2130968927, 2130969705, 2130969706, 2130969707, 2130969708};
		STYLEABLE_140 = new int[]{16842752, 16842970, 2130969615, 2130969618, 2130969985};
		STYLEABLE_141 = new int[]{16842964, 2130968680, 2130968681};
		STYLEABLE_142 = new int[]{16842948};
		// STYLEABLE_143 is the last array assigned. Once this statement finishes, the static block
		// ends and every field of the class holds its final value.
		STYLEABLE_143 = new int[]{16842960, 16842994, 16842995};
	}
}
