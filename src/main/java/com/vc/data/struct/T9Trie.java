/*
 * Builds a character trie over lowercased sentences and attaches caller objects to the node where
 * each sentence ends. It also keeps a per-digit table of keypad letters. insert walks or grows the
 * path from the root one character at a time, and remembers the final node by its full key, so a
 * repeated sentence reuses that node. addT9Alphabet fills the digit table and does not touch the
 * trie.
 */
package com.vc.data.struct;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T9Trie {
	private final static int DIGIT_COUNT = 10;

	private Node mRootNode;
	private String[] mDigitSymbols;
	
	/**
	 * Maps each lowercased key already inserted to its end node, so inserting "abc" a second time
	 * skips the walk and only appends the object to that node.
	 */
	private Map mNodesCache;
	
	public T9Trie() {
		mRootNode = new Node();
		mDigitSymbols = new String[DIGIT_COUNT];
		mNodesCache = new HashMap();
	}
	
	/**
	 * The alphabet is split with separator as a regular expression, and piece i is appended to
	 * digit i, so calls accumulate: "abc,def" then "gh" with "," leaves digit 0 as "abcgh". Pieces
	 * past the tenth are ignored.
	 */
	public void addT9Alphabet(String t9alphabet, String separator) {
		String[] symbols = t9alphabet.split(separator);
		
		for(int i = 0; i < mDigitSymbols.length; i++) {
			if(i < symbols.length) {
				String headAlpha = mDigitSymbols[i] == null ? "" : mDigitSymbols[i];
				String tailAlpha = symbols[i] == null ? "" : symbols[i];
				mDigitSymbols[i] = headAlpha + tailAlpha.trim().toLowerCase(); 
			}
		}
	}
	
	public void insert(String sentence, T9SearchableObject object) {
		if(sentence != null) {
			String key = sentence.toLowerCase();

			Node node = (Node) mNodesCache.get(key);

			if(node == null) {
				node = mRootNode;

				for (int i = 0; i < key.length(); i++) {
					char c = key.charAt(i);
					Node child = node.getChildByCharacter(c);

					if (child == null) {
						child = node.addChild(c);
					}

					node = child;
				}
				mNodesCache.put(key, node);
			}
			node.addNodeObject(object);
		}
	}
	
	@Override
	public String toString() {
		return mRootNode.toString();
	}
	
	/**
	 * Children are keyed by the char's numeric code in a SparseArray; objects whose sentence ends
	 * here pile up in mNodeObjects, duplicates included.
	 */
	private class Node {
		private SparseArray mChildren;
		private List mNodeObjects;
		
		Node() {
			mChildren = new SparseArray();
			mNodeObjects = new ArrayList();
		}
		
		Node getChildByCharacter(char ch) {
			return (Node) mChildren.get((int) ch);
		}
		
		Node addChild(char ch) {
			Node node = new Node();
			mChildren.put((int)ch, node);
			return node;
		}
		
		boolean addNodeObject(T9SearchableObject object) {
			return mNodeObjects.add(object);
		}
	}
	
	public interface T9SearchableObject {
	}
}
