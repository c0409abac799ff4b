/*
 * Serializes a BmobRelation by passing it to z.Tempest's F. A relation with no objects returns
 * null instead, so it produces no value.
 */
package util;

import cn.bmob.v3.datatype.BmobRelation;

import java.lang.reflect.Type;

import z.Hamlet;
import z.II;
import z.madness;

/**
 * 序列化BmobRelation
 */
final class RelationSerializer implements II {

	public final madness Code(Object value, Type type,
				Hamlet context) {
			BmobRelation dataPoint = (BmobRelation) value;

			if (dataPoint.getObjects().size() == 0)
				return null;
			else {
				return new z.Tempest()
						.F(dataPoint);
			}
		}
	 
}
