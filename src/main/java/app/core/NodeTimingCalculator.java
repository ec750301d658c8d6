/*
 * Computes a signed span for one schedule node by walking its edges recursively. minLeftSlack
 * follows dependent edges and crosses nodes backward from end edge to start edge, keeping the
 * minimum it reaches; maxRightSlack mirrors this forward and keeps the maximum. computeSlack first
 * checks that the node matches the requested position, then picks the matching pair of project
 * edges from SlackContext and combines the two walks according to which of those edges the node's
 * start and end link to.
 */
package app.core;

import java.util.ArrayList;

class NodeTimingCalculator {

	public int mark = 0;

	public static int instanceCount = 0;
	
	int serial = 0;
	public boolean dirty = false; 
	ScheduleNode node = null;
	ScheduleNode last = null;
	int index;

	ArrayList children = new ArrayList();

	public NodeTimingCalculator(ScheduleNode node, int index) {
		super();
		// Serial numbers come from the class-wide counter, so the first instance gets 0, the next
		// gets 1, and so on.
		serial  = instanceCount++;

		this.node = node;
		this.last = node;

		this.index = index;
	}

	/**
	 * Each step to a dependent edge adds that edge's offset, and dependents whose node is the
	 * source itself are skipped. Reaching a RootNode ends the walk and returns the value
	 * accumulated so far.
	 */
	private long minLeftSlack(ScheduleEdge edge, long left) {
		ScheduleNode source = edge.node;
		
		if (source instanceof RootNode) {
			return left;
		}
		
		long slack = left;
		if (edge.dependents.size() > 0) {
			for (int i = 0, size = edge.dependents.size(); i < size; i++) {
				ScheduleItem item = (ScheduleItem) edge.dependents.get(i);
				if (item instanceof ScheduleEdge) {
					ScheduleEdge iter = (ScheduleEdge) item;
					if (iter.node != source) {
						long week = minLeftSlack(iter, iter.offset + left);
						slack = Math.min(slack, week);
					}
				}
			}
		}
		
		// At a node's end edge the walk crosses the node. For example, left 20 with length 8 gives
		// 12, which is used both to continue the walk from the start edge and, minus the start
		// edge's offset, as a candidate on its own.
		if (edge == source.end) {
			long weekLong = source.getLength();
			long partLeft = left - weekLong;
			slack = Math.min(slack, minLeftSlack(source.start, partLeft));
			slack = Math.min(slack, partLeft - source.start.offset);
		}
		return slack;
	}
	
	private long maxRightSlack(ScheduleEdge edge, long right) {
		ScheduleNode dest = edge.node;
		
		if (dest instanceof RootNode) {
			return right;
		}
		
		long slack = right;
		if (edge.dependents.size() > 0) {
			for (int i = 0, size = edge.dependents.size(); i < size; i++) {
				ScheduleItem item = (ScheduleItem) edge.dependents.get(i);
				if (item instanceof ScheduleEdge) {
					ScheduleEdge iter = (ScheduleEdge) item;
					if (iter.node != dest) {
						long week = maxRightSlack(iter, iter.offset + right);
						slack = Math.max(slack, week);
					}
				}
			}
		}
		
		// Mirror of the left case: here the length is added, so right 20 with length 8 carries 28
		// into the end edge.
		if (edge == dest.start) {
			long weekLong = dest.getLength();
			long partLeft = right + weekLong;
			slack = Math.max(slack, maxRightSlack(dest.end, partLeft));
			slack = Math.max(slack, partLeft - dest.end.offset);
		}
		return slack;
	}

	/**
	 * 添加孩子
	 * */
	public void addChild(ScheduleNode child) {
		this.children.add(child);
		this.last = child;
	}


	/**
	 * 进行顺推，逆推计算
	 */
	public long computeSlack(SlackContext slackContext, int pos) {
		long slack = 0;

		// Returns 0 unless this node belongs at pos. A TrackPointNode must have that position;
		// otherwise pos 0 needs a StartNode and any other pos needs an EndNode.
		if (this.node instanceof TrackPointNode) {

			TrackPointNode trackPointNode = (TrackPointNode)this.node;
			if (trackPointNode.position != pos) return 0;

		} else if (pos == 0) {
			if (!(this.node instanceof StartNode)) return 0;
		} else if (!(this.node instanceof EndNode)) {
			return 0;
		}

		ScheduleEdge projectPartialLeftEdge = (pos == 0 ? slackContext.first : slackContext.second).start;
		ScheduleEdge projectPartialRightEdge = (pos == 0 ? slackContext.first : slackContext.second).end;

		boolean hasLeftSlack = this.node.start.targets.contains(projectPartialLeftEdge);
		boolean hasRightSlack = this.node.end.targets.contains(projectPartialRightEdge);

		long weekValue = this.node.getLength();

		// When both edges are linked, the hanging room on each side is split by the owner's ratio.
		// For example, minHanger 4, maxHanger 6 and ratio 0.5 give calcValue 20, so 10, plus the
		// length, plus 10 is added to the start offset minus the end offset.
		if (hasLeftSlack && hasRightSlack) {

			long maxRightSlcak = maxRightSlack(this.node.start, 0);
			long minLeftSlack = minLeftSlack(this.node.end, 0);

			long maxHangerSlack = maxRightSlcak - weekValue;
			if (maxHangerSlack >= -this.node.end.offset) {
				maxHangerSlack += this.node.end.offset;
			}
			long minHangerSlack = -minLeftSlack - weekValue;
			if (minHangerSlack >= this.node.start.offset) {
				minHangerSlack -= this.node.start.offset;
			}

			float mainBlr = this.node.owner.getRatio(pos);
			float calcValue = 0;

			// A ratio of 0 or less leaves calcValue at 0, so calcHangerValue then holds only the
			// length.
			if (mainBlr > 0) {
				// the sum is truncated to a whole value before use
				calcValue = (long)((minHangerSlack / mainBlr) + (maxHangerSlack / (1.0F - mainBlr)));
			}

			long calcHangerValue = (long)(mainBlr * calcValue + 0.5F);

			calcHangerValue +=  weekValue;

			calcHangerValue += (long) ((1.0F - mainBlr) * calcValue + 0.5F);

			slack = this.node.start.offset + calcHangerValue - this.node.end.offset;

		} else if (hasLeftSlack) {

			long maxLeftSlack = maxRightSlack(this.node.start, this.node.start.offset);

			maxLeftSlack = Math.max(maxLeftSlack, this.node.start.offset + weekValue);

			slack = maxLeftSlack;
		} else if (hasRightSlack) {

			long maxRightSlack = minLeftSlack(this.node.end, this.node.end.offset);
			maxRightSlack = Math.max(-maxRightSlack, -this.node.end.offset + weekValue);

			slack = maxRightSlack;
		} else {
			// When neither edge is linked, the result is start offset plus length minus end
			// offset; for example, 5 + 10 - 3 = 12.
			slack = this.node.start.offset + this.node.getLength() - this.node.end.offset;
		}
		return slack;
	}

}
