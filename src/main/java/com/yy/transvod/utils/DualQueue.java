/*
 * Holds two independent thread-safe FIFO queues, busy and free, each backed by a
 * ConcurrentLinkedQueue, with add, peek and poll for each. Nothing moves elements between them, so
 * callers poll from one and add to the other themselves. Peek and poll return null on an empty
 * queue, and add rejects null.
 */
package com.yy.transvod.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用来处理繁忙队列和空闲队列的类
 * 如进程池中繁忙进程列表和可用进程列表的处理
 * 线程池中繁忙线程列表和可用线程列表的处理
 * 
 * **/
public final class DualQueue<E> {
	
	private ConcurrentLinkedQueue<E> busyQueue;
	private ConcurrentLinkedQueue<E> freeQueue;
	
	public DualQueue(){
		busyQueue = new ConcurrentLinkedQueue<E>();
		freeQueue = new ConcurrentLinkedQueue<E>();
	}
	
	public void addToBusyQueue(E element){
		busyQueue.add(element);
	}
	
	public E peekFromBusyQueue(){
		return busyQueue.peek();
	}
	
	public E pollFromBusyQueue(){
		return busyQueue.poll();
	}
	
	public void addToFreeQueue(E element){
		freeQueue.add(element);
	}
	
	public E peekFromFreeQueue(){
		return freeQueue.peek();
	}
	
	public E pollFromFreeQueue(){
		return freeQueue.poll();
	}

}
